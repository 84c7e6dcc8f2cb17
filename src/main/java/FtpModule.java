/*
 * Acts as an FTP client over a control socket on port 21 and moves a domain specification between
 * the JTree model and a remote or local stream. Each command method sends one command line and
 * reads the server's answer through checkResponse, which returns the first digit of the final
 * three-digit reply code. sendFile and getFile open a passive data connection to the port that
 * checkResponsePasv stores in m_port. sendFile then streams the tree out via writeDomainToFile,
 * and getFile parses incoming text via parseAndLoad. Every output line passes through
 * writeRemoteFile, which targets m_outdataport, or tfOutputStream during a translated export, so a
 * target must be set before any write starts.
 */
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class FtpModule {
    /**
     * First digits of FTP reply codes as returned by checkResponse. 1 means a transfer is
     * starting, 2 means success, 3 means the server wants a follow-up command (after USER or
     * RNFR), and 4 and 5 mean failure. The reply readers return 0 when no reply could be read,
     * which matches none of these.
     */
    private final static int POSITIVE_PRELIMINARY_REPLY = 1;
    private final static int POSITIVE_COMPLETION_REPLY = 2;
    private final static int POSITIVE_INTERMEDIATE_REPLY = 3;
    private final static int TRANSIENT_NEGATIVE_REPLY = 4;
    private final static int PERMANENT_NEGATIVE_REPLY = 5;

    /**
     * Name lists that writeSortInfo joins into SORT lines. writeDomainToFile creates them empty
     * before the entries are written and sets them to null afterwards, so they exist only during a
     * write. Within this class they are never added to; they are package-visible, so anything
     * filling them must do so while writeDomainEntries runs.
     */
    Vector cpo_plan;
    Vector cpo_process;
    Vector cpo_activity_spec;
    Vector cpo_action;
    Vector cpo_start;
    Vector cpo_finish;
    Vector cpo_begin;
    Vector cpo_end;
    Vector cpo_timepoint;
    Vector cpo_ordering_c;
    Vector cpo_input_c;
    Vector cpo_output_c;
    Vector cpo_resource_c;
    Vector cpo_include_c;
    Vector cpo_annot_c;
    Vector cpo_unit;
    Vector cpo_var;

    /**
     * While tfExport is true, writeRemoteFile sends lines to tfOutputStream instead of
     * m_outdataport. exportDomainToFile raises it for the untranslated first pass and lowers it
     * before the translated text is written out.
     */
    private boolean tfExport = false;
    private boolean actExport = false;
    /** Set when writeRemoteFile fails to write a line. */
    private boolean writeFailed = false;

    /*
     * FTP connection states
     */
    private final static int IDLE = 1;
    /**
     * Every command method checks for CONNECTED and silently does nothing, or returns false or
     * empty, in the IDLE state.
     */
    private final static int CONNECTED = 2;

    /**
     * Data port parsed from the latest PASV reply. sendFile and getFile connect to it on Cpe's
     * configured host name, not on the address carried in the reply.
     */
    private Integer m_port;
    private int state = IDLE;
    /**
     * Target of writeRemoteFile outside translated exports. sendFile and sendFileLocal set it for
     * one write and reset it to null afterwards, so it has no target between transfers.
     */
    private OutputStream m_outdataport;
    private Socket controlSocket;
    private DataInputStream controlInputStream;
    private PrintStream controlOutputStream;
    /**
     * Buffer for the untranslated first pass of exportDomainToFile; it is replaced with a new one
     * for each export.
     */
    private ByteArrayOutputStream tfOutputStream;
    private ByteArrayOutputStream actOutputStream;
    public CpeProcessPanel m_frame;
    public JTree tree;
    private int m_frameCount;

    /**
     * The tree is read again on every write, so its nodes must carry CpeTreeItem user objects by
     * the time a write starts.
     */
    public FtpModule(JTree tree) {
    this.tree = tree;
    }

    /**
     * Protocol traffic and errors are printed only when Cpe's debug flag is set; otherwise
     * failures show up only in return values.
     */
    private void printText(String text) {
        if (Cpe.sharedInstance().debugFlag) {
            System.out.println(text);
        }
    }

    /**
     * Any open session is closed with QUIT before the new socket is opened. The greeting is read
     * so that later replies line up with their commands, but its code is ignored. A true result
     * therefore only means the socket and streams were created.
     */
    public boolean connect(String hostName) {
        if (state == CONNECTED) {
            disconnect();
        }
        try {
            this.controlSocket = new Socket(hostName, 21);
            this.controlInputStream = new DataInputStream(this.controlSocket.getInputStream());
            this.controlOutputStream = new PrintStream(this.controlSocket.getOutputStream());
            this.state = CONNECTED;
        } catch (UnknownHostException e) {
            printText("ERR Don't know about host: " + hostName);
            return false;
        } catch (IOException e) {
            printText("ERR Couldn't get I/O for the connection to: " + hostName);
            return false;
        }

        checkResponse();
        return true;
    }

    /**
     * Returns true also when nothing was open. The QUIT reply is read before the streams close,
     * and its code is not checked. Only an IOException from closing yields false, and in that case
     * state stays CONNECTED.
     */
    public boolean disconnect() {
        if (controlSocket != null && controlOutputStream != null && controlInputStream != null) {
            try {
                // The trailing '\r' plus the line separator that println appends ends the command
                // line; every command in this class is built this way.
                String tempCmd = "QUIT" + '\r';

                printText(tempCmd);

                this.controlOutputStream.println(tempCmd);
                checkResponse();

                this.controlOutputStream.close();
                this.controlInputStream.close();
                this.controlSocket.close();
                this.state = IDLE;
            } catch (IOException e) {
                printText("ERR I/O failed while closing connection!");
                return false;
            }
        }
        return true;
    }

    /**
     * PASS is sent only if USER is answered with a 3. Any other reply to USER, including a 2 for a
     * user who needs no password, returns false, as does any reply to PASS other than 2.
     */
    public boolean login(String userName, String password) {
        if (state == CONNECTED) {
            String tempCmd = "USER " + userName + '\r';
            printText(tempCmd);

            controlOutputStream.println(tempCmd);
            int result = checkResponse();

            if (result == POSITIVE_INTERMEDIATE_REPLY) {
                tempCmd = "PASS " + password + '\r';
                // Only a placeholder is logged so the password never reaches the debug output.
                printText("PASS xxxxxx");

                controlOutputStream.println(tempCmd);
                result = checkResponse();

                if (result == POSITIVE_COMPLETION_REPLY) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends PWD and reads lines until one starts with three digits and a space. It then returns
     * the second whitespace-separated token with its first and last characters removed. Returns
     * empty when not connected or when reading fails.
     */
    public String getCurrentDir() {
        String workingDir = "";
        if (state == CONNECTED) {
            printText("PWD");

            controlOutputStream.println("PWD" + '\r');
            String inLine;

            try {
                do {
                    inLine = controlInputStream.readLine();
                    printText(inLine);

                    // Same final-line test as checkResponse; it skips continuation lines of a
                    // multi-line reply.
                    if (Character.isDigit(inLine.charAt(0)) &&
                        Character.isDigit(inLine.charAt(1)) &&
                        Character.isDigit(inLine.charAt(2)) &&
                        inLine.charAt(3) == ' ') {
                        break;
                    }
                } while (true);
            } catch (IOException e) {
                printText("ERR Error getting reply from controlport!");
                return "";
            }

            StringTokenizer st = new StringTokenizer(inLine);
            int i = 0;
            String word;

            while (st.hasMoreTokens() && workingDir.equals("")) {
                word = st.nextToken();
                i++;
                if (i == 2) {
                    // Strips the enclosing quotes. Example: 257 "/pub" is current directory gives
                    // the token "/pub" with quotes, so the result is /pub.
                    workingDir = word.substring(1, word.length() - 1);
                }
            }
        }
        return workingDir;
    }

    /**
     * Returns true only when CWD is answered with a 2.
     */
    public boolean chdir(String newDir) {
        if (state == CONNECTED) {
            String tempCmd = "CWD " + newDir + '\r';
            printText(tempCmd);

            controlOutputStream.println(tempCmd);
            int result = checkResponse();

            if (result == POSITIVE_COMPLETION_REPLY) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any mode other than exactly "ASCII" selects image type I. The reply is read to keep the
     * control stream in step, but its code is not returned.
     */
    public void setType(String mode) {
        if (state == CONNECTED) {
            if (mode.equals("ASCII")) {
                controlOutputStream.println("TYPE A" + '\r');
                printText("TYPE A");
                checkResponse();
            } else {
                controlOutputStream.println("TYPE I" + '\r');
                printText("TYPE I");
                checkResponse();
            }
        }
    }

    /**
     * Active-mode alternative to PASV. It tells the server to connect to this host at the port of
     * servSock, using the address string that calcPortCmdParameter builds.
     */
    public void setPort(ServerSocket servSock) {
        if (state == CONNECTED) {
            String str = "PORT " + calcPortCmdParameter(servSock) + '\r';
            printText(str);

            controlOutputStream.println(str);
            checkResponse();
        }
    }

    /**
     * Like mkdir and rmdir below, it sends one command and discards the reply code, so callers get
     * no indication of success.
     */
    public void delete(String fileName) {
        if (state == CONNECTED) {
            String str = "DELE " + fileName + '\r';
            printText(str);

            controlOutputStream.println(str);
            checkResponse();
        }
    }

    public void mkdir(String dirName) {
        if (state == CONNECTED) {
            String str = "MKD " + dirName + '\r';
            printText(str);

            controlOutputStream.println(str);
            checkResponse();
        }
    }

    public void rmdir(String dirName) {
        if (state == CONNECTED) {
            String str = "RMD " + dirName + '\r';
            printText(str);

            controlOutputStream.println(str);
            checkResponse();
        }
    }

    /**
     * A rename is two commands. RNFR must be answered with a 3 before RNTO is sent.
     */
    public void rename(String oldName, String newName) {
        if (state == CONNECTED) {
            String tempCmd = "RNFR " + oldName + '\r';
            printText(tempCmd);

            controlOutputStream.println(tempCmd);
            int result = checkResponse();

            if (result != POSITIVE_INTERMEDIATE_REPLY) {
                // Cancels the pending rename; its reply is read so the next command does not pick
                // up a stale line.
                controlOutputStream.println("ABOR" + '\r');
                checkResponse();
            } else {
                tempCmd = "RNTO " + newName + '\r';
                printText(tempCmd);

                controlOutputStream.println(tempCmd);
                checkResponse();
            }
        }
    }

    /**
     * Uploads the tree in passive mode. It sets binary type, sends PASV to learn the data port,
     * connects a data socket, then sends STOR, or STOU when allowOverwrite is false. On a 1 reply
     * it streams the domain into the data socket. Type 'T' or 'A' goes through exportDomainToFile
     * for translation; any other value writes the native format.
     */
    public boolean sendFile(char type, boolean allowOverwrite, String fileName) {
        ServerSocket serverSocket = null;
        Socket clientSocket = null;
        DataOutputStream outdataport;

        if (state != CONNECTED) {
            printText("ERR Not connected, unable to send file!");
            return false;
        }
        // Binary type makes the server store the bytes as written, including the '\n' line ends
        // from writeRemoteFile.
        setType("BINARY");

        /*
         * PASSIVE option of FTP, client or user interface contacts server
         * ask for possible port for data connection and connect to it.
         */
        String command = "PASV" + '\r';
        printText(command);

        this.controlOutputStream.println(command);
        // checkResponsePasv leaves the parsed data port in m_port for the connect below.
        int result = checkResponsePasv();

        try {
            /*
             * Sets up socket for data transfer.
             * using supplied host and port information returned by server
             */
            clientSocket = new Socket(Cpe.sharedInstance().hostName, m_port.intValue());
            outdataport = new DataOutputStream(clientSocket.getOutputStream());
        } catch (UnknownHostException e) {
            printText("ERR Don't know about host: " + Cpe.sharedInstance().hostName);
            return false;
        } catch (IOException e) {
            printText("ERR Couldn't get I/O for the connection to: " + Cpe.sharedInstance().hostName);
            return false;
        }

        /*
         * Sends STOR or STOU command depending on the value of 'allowOverwrite'
         */
        if (allowOverwrite) {
            command = "STOR " + fileName + '\r';
        } else {
            // STOU asks the server to choose a unique name instead of replacing an existing file.
            command = "STOU " + fileName + '\r';
        }
        this.controlOutputStream.println(command);
        printText(command);
        result = checkResponse();

        /*
         * Writes the domain to the data connection.
         * Types 'T' and 'A' are translated before being written.
         */
        if (result == POSITIVE_PRELIMINARY_REPLY) {
            try {
                // The data socket becomes the target of writeRemoteFile for this write only and is
                // cleared right after.
                m_outdataport = outdataport;
                if (type == 'T' || type == 'A') {
                    exportDomainToFile(fileName, type);
                } else {
                    writeDomainToFile(fileName);
                }
                m_outdataport = null;
                // In FTP stream mode, closing the data connection marks end of file. The server's
                // final reply, read next, comes only after that, so the close must come before
                // checkResponse.
                outdataport.close();
                clientSocket.close();
                // writeRemoteFile does not throw on write errors, so the result depends on the
                // server's reply alone.
                result = checkResponse();

                // Success requires the completion reply 2 after the data was sent.
                if (result == POSITIVE_COMPLETION_REPLY) {
                    return true;
                } else {
                    return false;
                }

            } catch (IOException e) {
                printText("ERR " + e.toString());
                return false;
            }
        } else {
            printText("ERR while trying to send file.");

            try {
                if (serverSocket != null) {
                    serverSocket.close();
                }
                return false;
            } catch (IOException e) {
                printText("ERR closing server socket.");
                return false;
            }

        }

    }

    /**
     * Same output as sendFile, written to a caller-owned stream. The stream is not closed here.
     * Returns false when a line could not be written.
     */
    public boolean sendFileLocal(char type, String fileName, OutputStream os) {
        try {
            // Same target switch as sendFile, minus the FTP steps; any exception from the write or
            // the translation is caught and turned into false.
            m_outdataport = os;
            if (type == 'T' || type == 'A') {
                exportDomainToFile(fileName, type);
            } else {
                writeDomainToFile(fileName);
            }
            m_outdataport = null;
            // Reflects the flag that writeRemoteFile sets on an IOException.
            return !writeFailed;
        } catch (Exception e) {
            printText("ERR " + e.toString());
            return false;
        }
    }

    /**
     * Downloads and loads a specification. It sets binary type, sends PASV, connects a data socket
     * to Cpe's host and sends RETR. On a 1 reply, parseAndLoad reads the data stream and the
     * server's final reply is read. Returns true only when that reply is 2; progress and errors
     * also appear as UI messages.
     */
    public boolean getFile(String fileName) {
        Socket clientSocket = null;
        DataInputStream is = null;

        setType("BINARY");

        /*
         * PASSIVE option of FTP, client or user interface contacts server
         * ask for possible port for data connection and connect to it.
         */
        String command = "PASV" + '\r';
        printText(command);

        this.controlOutputStream.println(command);
        // As in sendFile, the parsed port is left in m_port for the data connect.
        int result = checkResponsePasv();

        try {
            /*
             * Sets up socket for data transfer.
             * using supplied host and port information returned by server
             */
            clientSocket = new Socket(Cpe.sharedInstance().hostName, m_port.intValue());
            is = new DataInputStream(clientSocket.getInputStream());
        } catch (UnknownHostException e) {
            printText("ERR Don't know about host: " + Cpe.sharedInstance().hostName);
            return false;
        } catch (IOException e) {
            printText("ERR Couldn't get I/O for the connection to: " + Cpe.sharedInstance().hostName);
            return false;
        }

        /*
         * Sends RETR command
         */
        command = "RETR " + fileName + '\r';
        printText(command);

        this.controlOutputStream.println(command);
        result = checkResponse();

        /*
         * Reads the specification from the data connection and loads it.
         */
        if (result == POSITIVE_PRELIMINARY_REPLY) {
    	        Cpe.sharedInstance().displayMessage("Reading specification from file " + fileName + " ...");
            try {
                // parseAndLoad reports its own parse errors, so this catch only sees IOExceptions
                // from closing the stream and socket.
                parseAndLoad(is);
                result = checkResponse();
                is.close();
                clientSocket.close();
            } catch (IOException e) {
                printText("ERR " + e.toString());
    		Cpe.sharedInstance().displayMessage("ERR " + e.toString());
                return false;
            }
            Cpe.sharedInstance().displayMessage("Read completed!");
            // The completion message is shown before this test, so it also appears when the final
            // reply is not 2.
            if (result == POSITIVE_COMPLETION_REPLY) {
                return true;
            } else {
                return false;
            }


        } else {
            printText("ERR while trying to get file.");
   	        Cpe.sharedInstance().displayMessage("Err while trying to get the file.");
            return false;
        }
    }

    /**
     * Loads from a stream the caller owns and does not close it. Because parseAndLoad shows parse
     * errors itself, false comes only from an exception it lets through.
     */
    public boolean getFileLocal(String fileName, InputStream is) {
	Cpe.sharedInstance().displayMessage("Reading specification from file " + fileName + " ...");

    	try {
            parseAndLoad(new DataInputStream(is));
        } catch (Exception e) {
            printText("ERR " + e.toString());
    	        Cpe.sharedInstance().displayMessage("ERR " + e.toString());
            return false;
        }
        Cpe.sharedInstance().displayMessage("Read completed!");
        return true;
    }

    public int checkResponse() {
        String str;

        do {
            try {
                str = controlInputStream.readLine();
                printText(str);
            } catch (IOException e) {
                printText("ERR Error getting response from controlport!");
                return 0;
            }
            // The server closed the connection.
            if (str == null) {
                return 0;
            }

            // A multi-line reply ends only on a line with three digits and a space. Continuation
            // lines, which carry '-' in the fourth position, and shorter lines are skipped.
            if (str.length() > 3 &&
                Character.isDigit(str.charAt(0)) &&
                Character.isDigit(str.charAt(1)) &&
                Character.isDigit(str.charAt(2)) &&
                str.charAt(3) == ' ') {
                break;
            }
        } while (true);
        // Only the class digit is kept; the rest of the code and the text are dropped.
        return Integer.parseInt(str.substring(0, 1));
    }

    /**
     * Builds the h1,h2,h3,h4,p1,p2 argument of PORT from the local host address and the socket's
     * port. Returns empty if the local host cannot be resolved.
     */
    public String calcPortCmdParameter(ServerSocket sock) {
        int localPort = sock.getLocalPort();
        InetAddress localIp;

        try {
            localIp = InetAddress.getLocalHost();
        } catch (UnknownHostException e) {
            return "";
        }

        byte addrbytes[] = localIp.getAddress();
        short addrshorts[] = new short[4];

        for (int i = 0; i < addrshorts.length; i++) {
            // Java bytes are signed, so address bytes above 127 arrive negative and get 256 added.
            // Example: byte -64 becomes 192.
            addrshorts[i] = addrbytes[i];
            if (addrshorts[i] < 0) {
                addrshorts[i] += 256;
            }
        }

        // The port is split into high and low bytes. Example: 5001 gives 19 and 137, since
        // 19*256+137 = 5001.
        String rVal = String.valueOf(addrshorts[0]) + ","
                + addrshorts[1] + ","
                + addrshorts[2] + ","
                + addrshorts[3] + ","
                + ((localPort & 0xFF00) >> 8) + ","
                + (localPort & 0xFF);

        return rVal;
    }

    /**
     * Works like checkResponse but also looks for the data port on every line read. The returned
     * digit is the reply class, and the port is left in m_port.
     */
    public int checkResponsePasv() {
        String str;
        Integer val1 = null, val2 = null;
        int calcport = 0;

        /*
         * reads the control connection for responses to the PASV command.
         * The responses is tokenized and the port information is used for data connect
         */
        do {
            try {
                str = controlInputStream.readLine();
                // The server closed the connection.
                if (str == null) {
                    return 0;
                }

                // Splits on commas and parentheses. Example: 227 Entering Passive Mode
                // (h1,h2,h3,h4,19,137) gives the text as token 0, the four address parts as tokens
                // 1 to 4, and the port bytes as tokens 5 and 6, so the port is 19*256+137 = 5001.
                StringTokenizer st = new StringTokenizer(str, ",()");
                Enumeration e = st;
                int i = 0;
                while (e.hasMoreElements()) {
                    String temp = (String) e.nextElement();
                    if (i == 5) {
                        val1 = new Integer(temp);
                    } else if (i == 6) {
                        val2 = new Integer(temp);
                        calcport = (val1.intValue() * 256) + val2.intValue();
                    }
                    i++;
                }

                // Overwritten after every line, with 0 when a line has fewer than seven tokens, so
                // m_port reflects the final reply line.
                m_port = new Integer(calcport);
                printText("Pasv port: " + m_port);
                printText(str);
            } catch (IOException e) {
                printText("ERR Error getting response from controlport!");
                return 0;
            }
            if (str.length() > 3 &&
                Character.isDigit(str.charAt(0)) &&
                Character.isDigit(str.charAt(1)) &&
                Character.isDigit(str.charAt(2)) &&
                str.charAt(3) == ' ') {
                break;
            }
        } while (true);
        return Integer.parseInt(str.substring(0, 1));
    }

    /**
     * Clears the spec held by cpd, points the parser at the stream and parses one compilation
     * unit. Any parse, token or other exception is shown as a UI message instead of being thrown.
     * cpdParse.importer() runs whether or not parsing succeeded.
     */
    private void parseAndLoad(DataInputStream is) {
        cpd.spec.reset();
        cpd.ReInit(is);
        try {
            cpd.CompilationUnit();
        } catch (ParseException e) {
    	    Cpe.sharedInstance().displayMessage("Error! " + e.getMessage());
        } catch (TokenMgrError tokenError) {
    	    Cpe.sharedInstance().displayMessage("Error! " + tokenError.getMessage());
        } catch (Exception ex) {
    	    Cpe.sharedInstance().displayMessage("Error! " + ex.getMessage());
        }
        Cpe.sharedInstance().cpdParse.importer();
    }

    /**
     * Translation in two passes. First the tree is written in native form into tfOutputStream,
     * with tfExport diverting writeRemoteFile there. Then the buffer is parsed by cpd for 'T' or
     * by cpdAct for 'A', and the matching parse object writes the translated text to
     * m_outdataport. A type other than 'T' or 'A' writes nothing.
     */
    private void exportDomainToFile(String fileName, char type) {
        if (type == 'T') {
            Cpe.sharedInstance().displayMessage("Translating to " + "TF");

            tfExport = true;
            actExport = false;

            tfOutputStream = new ByteArrayOutputStream();
            writeDomainToFile(fileName);
            if (type == 'T') {
                // Cpe's flag for the target format stays raised during the reparse and the
                // writeOut, and both Cpe flags are lowered after.
                Cpe.sharedInstance().tfExport = true;
            } else if (type == 'A') {
                Cpe.sharedInstance().actExport = true;
            }

        	cpd.spec.reset();
            // The buffer is reparsed as written, in the platform default charset that
            // writeRemoteFile used to encode it.
            cpd.ReInit(new ByteArrayInputStream(tfOutputStream.toByteArray()));
            try {
                cpd.CompilationUnit();
            } catch (ParseException e) {
        	    Cpe.sharedInstance().displayMessage("Error! " + e.getMessage());
            } catch (TokenMgrError tokenError) {
        	    Cpe.sharedInstance().displayMessage("Error! " + tokenError.getMessage());
            }
            // The PrintStream wrapper is not closed, so the caller's stream stays open; sendFile
            // and sendFileLocal decide about closing.
            Cpe.sharedInstance().cpdParse.writeOut(new PrintStream(m_outdataport));
            Cpe.sharedInstance().tfExport = false;
    		Cpe.sharedInstance().actExport = false;
            // Lowering tfExport sends any later writeRemoteFile call straight to m_outdataport
            // again.
            tfExport = false;
            actExport = false;
        } else if (type == 'A') {
            Cpe.sharedInstance().displayMessage("Translating to " + "ACT");
            // The ACT path also buffers through tfExport. Only Cpe's actExport flag and the cpdAct
            // parser set it apart from the TF path.
            tfExport = true;
            actExport = false;

            tfOutputStream = new ByteArrayOutputStream();
            writeDomainToFile(fileName);
            if (type == 'T') {
                Cpe.sharedInstance().tfExport = true;
            } else if (type == 'A') {
                Cpe.sharedInstance().actExport = true;
            }

        	cpdAct.spec.reset();
            cpdAct.ReInit(new ByteArrayInputStream(tfOutputStream.toByteArray()));
            try {
                // Parse errors are shown, not thrown, so writeOut below still runs on whatever the
                // parser holds.
                cpdAct.CompilationUnit();
            } catch (ParseException e) {
        	    Cpe.sharedInstance().displayMessage("Error! " + e.getMessage());
            } catch (TokenMgrError tokenError) {
        	    Cpe.sharedInstance().displayMessage("Error! " + tokenError.getMessage());
            }
            Cpe.sharedInstance().cpdActParse.writeOut(new PrintStream(m_outdataport));
            Cpe.sharedInstance().tfExport = false;
            Cpe.sharedInstance().actExport = false;
            tfExport = false;
            actExport = false;
        }
    }

    /**
     * Writes a header of comment lines with the file name, the time and Java and OS properties,
     * then the tree entries, then one SORT line per name vector, then an end marker. Cpe's setWait
     * and setNormal bracket the whole write.
     */
    private void writeDomainToFile(String fileName) {

	    Cpe.sharedInstance().displayMessage("Writing specification to file " + fileName + " ...");
        Cpe.sharedInstance().setWait();

        // Fresh vectors for each write, so names from an earlier save do not reappear in the SORT
        // lines.
        cpo_plan = new Vector();
        cpo_process = new Vector();
        cpo_activity_spec = new Vector();
        cpo_action = new Vector();
        cpo_start = new Vector();
        cpo_finish = new Vector();
        cpo_begin = new Vector();
        cpo_end = new Vector();
        cpo_timepoint = new Vector();
        cpo_ordering_c = new Vector();
        cpo_input_c = new Vector();
        cpo_output_c = new Vector();
        cpo_resource_c = new Vector();
        cpo_include_c = new Vector();
        cpo_annot_c = new Vector();
        cpo_unit = new Vector();
        cpo_var = new Vector();

        writeRemoteFile("//Common Domain Editor, version 1.0, DAI, 1998");
        writeRemoteFile("//Date: " + new Date());
        writeRemoteFile("//File: " + fileName);
        writeRemoteFile("//java.version: " + System.getProperty("java.version"));
        writeRemoteFile("//java.vendor: " + System.getProperty("java.vendor"));
        writeRemoteFile("//java.class.version: " + System.getProperty("java.class.version"));
        writeRemoteFile("//os.name: " + System.getProperty("os.name"));
        writeRemoteFile("//os.arch: " + System.getProperty("os.arch"));
        writeRemoteFile("//os.version: " + System.getProperty("os.version"));
        writeRemoteFile("//------------");
        // writeSortInfo must come after writeDomainEntries. The vectors start empty here, so any
        // names in the SORT lines have to be collected while the entries are written.
        writeDomainEntries();
        writeSortInfo();
        writeRemoteFile("//------------");
        writeRemoteFile("//End");

        cpo_plan = null;
        cpo_process = null;
        cpo_activity_spec = null;
        cpo_action = null;
        cpo_start = null;
        cpo_finish = null;
        cpo_begin = null;
        cpo_end = null;
        cpo_timepoint = null;
        cpo_ordering_c = null;
        cpo_input_c = null;
        cpo_output_c = null;
        cpo_resource_c = null;
        cpo_include_c = null;
        cpo_annot_c = null;
        cpo_unit = null;
        cpo_var = null;
        // The shown message depends on writeFailed, which writeRemoteFile sets on a failed write.
        Cpe.sharedInstance().displayMessage(writeFailed ? "ERR Unable to write " + fileName : "Save completed!");
        Cpe.sharedInstance().setNormal();
    }

    /**
     * Emits each vector as SORT name={a,b,c}, joining entries with commas and no spaces. An empty
     * vector gives name={}, and elements are cast to String. Example: cpo_plan holding p1 and p2
     * writes SORT cpo-plan={p1,p2}. The output order is fixed and differs from the field order,
     * with unit and var written before include and annotation.
     */
    private void writeSortInfo() {
        int i = 0;
        String temp;
        String sortList = "";
        Enumeration e;

        i = 0;
        sortList = "";
        e = cpo_plan.elements();
        while (e.hasMoreElements()) {
            temp = (String) e.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-plan={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e1 = cpo_process.elements();
        while (e1.hasMoreElements()) {
            temp = (String) e1.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-process={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e2 = cpo_activity_spec.elements();
        while (e2.hasMoreElements()) {
            temp = (String) e2.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-activity-specification={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e3 = cpo_action.elements();
        while (e3.hasMoreElements()) {
            temp = (String) e3.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-action={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e4 = cpo_start.elements();
        while (e4.hasMoreElements()) {
            temp = (String) e4.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-start={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e5 = cpo_finish.elements();
        while (e5.hasMoreElements()) {
            temp = (String) e5.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-finish={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e6 = cpo_begin.elements();
        while (e6.hasMoreElements()) {
            temp = (String) e6.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-begin={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e7 = cpo_end.elements();
        while (e7.hasMoreElements()) {
            temp = (String) e7.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-end={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e8 = cpo_timepoint.elements();
        while (e8.hasMoreElements()) {
            temp = (String) e8.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-timepoint={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e9 = cpo_ordering_c.elements();
        while (e9.hasMoreElements()) {
            temp = (String) e9.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-ordering-constraint={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e10 = cpo_input_c.elements();
        while (e10.hasMoreElements()) {
            temp = (String) e10.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-input-constraint={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e11 = cpo_output_c.elements();
        while (e11.hasMoreElements()) {
            temp = (String) e11.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-output-constraint={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e12 = cpo_resource_c.elements();
        while (e12.hasMoreElements()) {
            temp = (String) e12.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-resource-constraint={" + sortList + "}");

        i = 0;
        sortList = "";
        // cpo_unit is written under the name cpo-resource-unit, and cpo_var, next, under
        // cpo-entity-variable.
        Enumeration e13 = cpo_unit.elements();
        while (e13.hasMoreElements()) {
            temp = (String) e13.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-resource-unit={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e14 = cpo_var.elements();
        while (e14.hasMoreElements()) {
            temp = (String) e14.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-entity-variable={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e15 = cpo_include_c.elements();
        while (e15.hasMoreElements()) {
            temp = (String) e15.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-include-constraint={" + sortList + "}");

        i = 0;
        sortList = "";
        Enumeration e16 = cpo_annot_c.elements();
        while (e16.hasMoreElements()) {
            temp = (String) e16.nextElement();
            if (i == 0) {
                sortList = temp;
            } else {
                sortList += "," + temp;
            }
            i++;
        }
        writeRemoteFile("SORT cpo-annotation-constraint={" + sortList + "}");
    }

    /**
     * Walks the tree breadth-first from the root and has the first four nodes it meets (the root,
     * then its children in order) write themselves through CpeTreeItem.writeOut. Nodes after the
     * fourth are not visited here. Each visited node's user object must be a CpeTreeItem or the
     * cast throws.
     */
    private void writeDomainEntries() {

    	        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                Enumeration e2 = root.breadthFirstEnumeration();
            	int i = 0;
                while (e2.hasMoreElements()&& (i<4)) {
                	 DefaultMutableTreeNode node = (DefaultMutableTreeNode) e2.nextElement();
                     CpeTreeItem item = (CpeTreeItem) node.getUserObject();
                     item.writeOut(this, node);
                     i++;
                }
            }

    private void writeSingleProcess(CpeProcessPanel frame) {

    }

    /**
     * Appends '\n' and writes the line's bytes in the platform default charset. During a
     * translated export they go to tfOutputStream; otherwise they go to m_outdataport, which must
     * be set beforehand. An IOException is logged and recorded in writeFailed rather than thrown,
     * so writing continues with the next line.
     */
    public void writeRemoteFile(String string) {
        string += '\n';
        byte b[] = string.getBytes();
        int amount = b.length;
        try {
            if (tfExport) {
                tfOutputStream.write(b, 0, amount);
            } else {
                m_outdataport.write(b, 0, amount);
            }
        } catch (IOException e) {
            // Write failures are logged and kept for writeDomainToFile and sendFileLocal.
            printText("ERR with writeRemoteFile");
            writeFailed = true;
        }
    }

    /**
     * Writes functerm(element)=value unquoted. Example: writeFunction("f", "x", "3") writes
     * f(x)=3.
     */
    public void writeFunction(String functerm, String element, String value) {
        String string = functerm + "(" + element + ")=" + value;
        writeRemoteFile(string);
    }

    /**
     * Same as writeFunction with the value in double quotes. Example: f(x)="3".
     */
    public void writeFunctionStr(String functerm, String element, String value) {
        String string = functerm + "(" + element + ")=\"" + value + "\"";
        writeRemoteFile(string);
    }

    /**
     * Writes a two-term relation. Example: write2Relation("r", "a", "b") writes r(a,b).
     */
    public void write2Relation(String pred, String term1, String term2) {
        String string = pred + "(" + term1 + "," + term2 + ")";
        this.writeRemoteFile(string);
    }

    /**
     * The third term is an int written in decimal. Example: write3Relation("r", "a", "b", 5)
     * writes r(a,b,5).
     */
    public void write3Relation(String pred, String term1, String term2, int term3) {
        String string = pred + "(" + term1 + "," + term2 + "," + new Integer(term3).toString() + ")";
        this.writeRemoteFile(string);
    }


}
