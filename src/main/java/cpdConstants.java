/**
 * Defines integer token kinds for the domain-description grammar. The tokenImage array gives a
 * printable form for each kind, at the index equal to that kind's number.
 */
public interface cpdConstants {
	/**
	 * Values 1 to 4 have no named constant. In tokenImage they are the space, tab, newline and
	 * carriage-return entries.
	 */
	int EOF = 0;
	int SINGLE_LINE_COMMENT = 5;
	int FORMAL_COMMENT = 6;
	int MULTI_LINE_COMMENT = 7;
	int NUM = 8;
	int LBRACE = 9;
	int RBRACE = 10;
	int LPAREN = 11;
	int RPAREN = 12;
	int EQUAL = 13;
	int DBL_QUOTE = 14;
	int ITEM_SEP = 15;
	int DEFINE = 16;
	int DOMAIN = 17;
	/**
	 * COMMAND_SYMBOL's image is the literal percent sign. The two domain commands that follow are
	 * written as token classes.
	 */
	int COMMAND_SYMBOL = 18;
	int DEFINE_DOMAIN_COMMAND = 19;
	int INCLUDE_DOMAIN_COMMAND = 20;
	int CONTAINS = 21;
	int DOMAIN_LEVEL = 22;
	int ACTION = 23;
	int ADDED_BY = 24;
	int AGENT = 25;
	int START = 26;
	int FINISH = 27;
	int BEGIN = 28;
	int TIMEPOINT = 29;
	int END = 30;
	int EXPANDS = 31;
	int EXPRESSION = 32;
	int LABEL = 33;
	int MEMBER = 34;
	int NAME = 35;
	int NODE = 36;
	int NUMBER = 37;
	int PATTERN = 38;
	int PROCESS = 39;
	int PLAN = 40;
	int SORT = 41;
	int VALUE = 42;
	int VAR = 43;
	int UNIT = 44;
	int VC = 45;
	int ACTIVITY_SPECIFICATION = 46;
	int ACTIVITY_RELATABLE_OBJECT = 47;
	int ACTIVITY_SPEC = 48;
	int IS_EXECUTABLE = 49;
	int IS_RESOURCE = 50;
	int ACTIVITY = 51;
	int ANNOTATION = 52;
	int ENTITY = 53;
	int ISA = 54;
	int VARIABLE = 55;
	int TYPE = 56;
	int ENTITY_VARIABLE = 57;
	int VARIABLE_TYPE = 58;
	int VARIABLE_EQUAL = 59;
	int XPOS = 60;
	int YPOS = 61;
	int ALWAYS_CONSTRAINT = 62;
	int INPUT_CONSTRAINT = 63;
	int OUTPUT_CONSTRAINT = 64;
	int ORDERING_CONSTRAINT = 65;
	int INCLUDE_CONSTRAINT = 66;
	int ANNOTATION_CONSTRAINT = 67;
	int INCLUDE_NODE = 68;
	int RESOURCE_CONSTRAINT = 69;
	int RESOURCE_UNIT = 70;
	int INCLUDE = 71;
	int CONSTRAINT = 72;
	int OBJECT = 73;
	int RESOURCE = 74;
	int TRUE = 75;
	int FALSE = 76;
	int DOT = 77;
	int DASH = 78;
	int CPO = 79;
	int ID = 80;
	int STRING_LITERAL = 81;
	/**
	 * DEFAULT repeats the value 0 held by EOF, so the two can't be told apart by value. DEFAULT
	 * has no tokenImage entry of its own.
	 */
	int DEFAULT = 0;

	/**
	 * Entry i describes token kind i: for example, entry 9 is the quoted left brace for LBRACE and
	 * entry 80 is "<ID>". Quoted entries are literal text, and angle-bracketed ones name a token
	 * class. Adding or renumbering a kind means moving its entry to match.
	 */
	java.lang.String[] tokenImage = {
		"<EOF>",
		"\" \"",
		"\"\\t\"",
		"\"\\n\"",
		"\"\\r\"",
		"<SINGLE_LINE_COMMENT>",
		"<FORMAL_COMMENT>",
		"<MULTI_LINE_COMMENT>",
		"<NUM>",
		"\"{\"",
		"\"}\"",
		"\"(\"",
		"\")\"",
		"\"=\"",
		"\"\\\"\"",
		"\",\"",
		"<DEFINE>",
		"<DOMAIN>",
		"\"%\"",
		"<DEFINE_DOMAIN_COMMAND>",
		"<INCLUDE_DOMAIN_COMMAND>",
		"<CONTAINS>",
		"<DOMAIN_LEVEL>",
		"<ACTION>",
		"<ADDED_BY>",
		"<AGENT>",
		"<START>",
		"<FINISH>",
		"<BEGIN>",
		"<TIMEPOINT>",
		"<END>",
		"<EXPANDS>",
		"<EXPRESSION>",
		"<LABEL>",
		"<MEMBER>",
		"<NAME>",
		"<NODE>",
		"<NUMBER>",
		"<PATTERN>",
		"<PROCESS>",
		"<PLAN>",
		"<SORT>",
		"<VALUE>",
		"<VAR>",
		"<UNIT>",
		"<VC>",
		"<ACTIVITY_SPECIFICATION>",
		"<ACTIVITY_RELATABLE_OBJECT>",
		"<ACTIVITY_SPEC>",
		"<IS_EXECUTABLE>",
		"<IS_RESOURCE>",
		"<ACTIVITY>",
		"<ANNOTATION>",
		"<ENTITY>",
		"<ISA>",
		"<VARIABLE>",
		"<TYPE>",
		"<ENTITY_VARIABLE>",
		"<VARIABLE_TYPE>",
		"<VARIABLE_EQUAL>",
		"<XPOS>",
		"<YPOS>",
		"<ALWAYS_CONSTRAINT>",
		"<INPUT_CONSTRAINT>",
		"<OUTPUT_CONSTRAINT>",
		"<ORDERING_CONSTRAINT>",
		"<INCLUDE_CONSTRAINT>",
		"<ANNOTATION_CONSTRAINT>",
		"<INCLUDE_NODE>",
		"<RESOURCE_CONSTRAINT>",
		"<RESOURCE_UNIT>",
		"<INCLUDE>",
		"<CONSTRAINT>",
		"<OBJECT>",
		"<RESOURCE>",
		"<TRUE>",
		"<FALSE>",
		"\".\"",
		"\"-\"",
		"<CPO>",
		"<ID>",
		"<STRING_LITERAL>" };
}
