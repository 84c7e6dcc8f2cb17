/*
 * Runs an Apache FtpServer in this process for the whole test class, then drives CpeFileFTPDialog
 * with FTP chosen to save, export and open a domain through it, and checks that a bad logon is
 * refused. startServer creates a temporary home holding a cpedata folder, saves one user with
 * write permission, and listens on 127.0.0.1. stopServer shuts the server down after all tests
 * have run. logOn points an editor at the server by setting its host, user and password fields.
 * Files the server stored are read directly from cpedata and compared with text written locally,
 * once stamps have been removed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The file dialog's FTP choice against an FTP server on this machine's port 21, FtpModule's fixed
 * port, with a user whose home holds cpedata/.
 */
public class CpeFtpTest
{
    static FtpServer server;
    static File cpedata;

    @BeforeClass
    public static void startServer() throws Exception
    {
        File home = Files.createTempDirectory("ftphome").toFile();
        cpedata = new File(home, "cpedata");
        cpedata.mkdir();

        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(21);
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser user = new BaseUser();
        user.setName("planner");
        user.setPassword("secret");
        user.setHomeDirectory(home.getAbsolutePath());
        // WritePermission lets the user store files. Without it, every upload would be refused.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        users.save(user);
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(users);
        server = factory.createServer();
        server.start();
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @Test
    public void saveOpenAndExportGoThroughTheFtpServer() throws Throwable
    {
        Cpe cpe = logOn(EditorFixture.startEditor(), "secret");
        // The array lets the event-thread lambda hand its three local writes back to the test
        // thread.
        String local[] = new String[3];
        EditorFixture.onEdt(() -> {
            CpeDomainFileTest.buildDomain(cpe);
            local[0] = EditorFixture.write(cpe, 'S');
            local[1] = EditorFixture.write(cpe, 'T');
            local[2] = EditorFixture.write(cpe, 'A');
            // Each dialog gets the type letter of its command: S saves, T and A export, and O
            // opens. Pressing OK uploads the named file.
            ftp("Save Domain", 'S', "domain.cpd").btnOK.doClick();
            ftp("Export TF", 'T', "domain.tf").btnOK.doClick();
            ftp("Export ACT", 'A', "domain.act").btnOK.doClick();
        });
        // These comparisons run after onEdt has returned, so all three uploads have finished.
        assertEquals(unstamped(local[0]), unstamped(read("domain.cpd")));
        assertEquals(unstamped(local[1]), unstamped(read("domain.tf")));
        assertEquals(unstamped(local[2]), unstamped(read("domain.act")));

        Cpe opened = logOn(EditorFixture.startEditor(), "secret");
        EditorFixture.onEdt(() -> ftp("Open Domain", 'O', "domain.cpd").btnOK.doClick());
        // The opened root is labelled "Domain:_New_Domain", so its underscores are turned back
        // into spaces before the two descriptions are compared.
        assertEquals(CpeDomainFileTest.describe(cpe.domainPane.top),
            CpeDomainFileTest.describe(opened.domainPane.top).replace("Domain:_New_Domain", "Domain: New Domain"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndWritesNoFile() throws Throwable
    {
        Cpe cpe = logOn(EditorFixture.startEditor(), "wrong");
        // The module is built on the tree and used directly, bypassing the dialog.
        FtpModule module = new FtpModule(cpe.domainPane.tree);
        module.connect("127.0.0.1");
        // the server closes the connection after its third refusal, and the fourth try is refused
        for (int i = 0; i < 4; i++)
            assertFalse(module.login("planner", "wrong"));
        module.disconnect();

        // through the dialog, which then warns
        SwingUtilities.invokeLater(() -> ftp("Save Domain", 'S', "refused.cpd").btnOK.doClick());
        JDialog warning = EditorFixture.dialog("CPE Message");
        assertNotNull(warning);
        EditorFixture.onEdt(() -> EditorFixture.findButton(warning, "OK").doClick());
        assertFalse(new File(cpedata, "refused.cpd").exists());
    }

    static Cpe logOn(Cpe cpe, String password)
    {
        cpe.hostName = "127.0.0.1";
        cpe.userName = "planner";
        cpe.password = password;
        return cpe;
    }

    /** The file dialog of this type with the name typed and FTP chosen, as a user leaves it before OK. */
    static CpeFileFTPDialog ftp(String title, char type, String name)
    {
        // The dialog is built on the tree of Cpe.sharedInstance(), not on an editor passed in as
        // an argument.
        CpeFileFTPDialog dialog = new CpeFileFTPDialog(title, type, Cpe.sharedInstance().domainPane.tree);
        dialog.m_fileName.setText(name);
        dialog.m_ftp.setSelected(true);
        return dialog;
    }

    static String read(String name) throws Exception
    {
        return new String(Files.readAllBytes(new File(cpedata, name).toPath()));
    }

    /** The text less its time stamps and the file name that its header gives. */
    static String unstamped(String text)
    {
        // For each marker, everything from the marker to the end of its line is removed.
        return text.replaceAll("(//Date: |//File: |generated on: ).*", "");
    }
}
