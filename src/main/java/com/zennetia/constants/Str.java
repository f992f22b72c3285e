/*
 * Shared string and char constants: MIME types, text literals, HTML entities, space-padded SQL
 * keyword fragments for building queries by concatenation, comparison operators, content URI
 * prefixes and OAuth 2.0 parameter names.
 */
package com.zennetia.constants;

/**
 * Interface of string constants
 */
@SuppressWarnings({"MissingPermission", "SpellCheckingInspection"})
public interface Str {

	String MIME_TYPE_JPEG = "image/jpeg";
	String MIME_TYPE_IMAGE = "image/*";
	String MIME_TYPE_PNG = "image/png";
	String MIME_TYPE_JSON = "application/json";
	String TRUE = "true";
	String FALSE = "false";
	String ZERO = "0";
	String ONE = "1";
	// GRID and SHARP hold the same "#" value.
	String GRID = "#";
	String PLUS = "+";
	String UTF_8 = "utf-8";
	// These are HTML entity names, not the characters themselves, so they display correctly only
	// when the text is rendered as HTML.
	String MDASH = "&mdash;";
	String LDQUO = "&ldquo;";
	String RDQUO = "&rdquo;";
	String NULL = "null";
	String SIGN_QUESTION = "?";
	String LOCATION = "Location ";
	String FILE_PREFIX = "file://";
	String AMP = "&";
	String SHARP = "#";
	String EMPTY = "";
	String MULTIPLY = "*";


	String SPACE = " ";
	String MINUS = "-";
	String DEFIS = " - ";
	String PATH_SEPARATOR = " / ";
	String NEW_LINE = "\n";
	String FTS4 = "fts4";
	String FTS3 = "fts3";
	// Most SQL fragments are padded with spaces on both sides, so they can be joined without
	// separators. For example, SELECT + "a" + FROM + "t" gives " SELECT a FROM t".
	String PRIMARY_KEY = " PRIMARY KEY ";
	String CREATE_TABLE_IF_NOT_EXISTS = " CREATE TABLE IF NOT EXISTS ";
	String CREATE_VIRTUAL_TABLE_IF_NOT_EXISTS = " CREATE VIRTUAL TABLE IF NOT EXISTS ";
	String CREATE_VIRTUAL_TABLE = " CREATE VIRTUAL TABLE ";
	String USING = " USING ";
	// INSERT_INTO and VALUES have only a trailing space, so the text placed before them must
	// supply its own separator.
	String INSERT_INTO = "INSERT INTO ";
	String VALUES = "VALUES ";
	String DELETE = " DELETE ";
	String AS = " AS ";
	String SELECT = " SELECT ";
	String EQUALS_SPACES = " = ";
	String UPDATE = " UPDATE ";
	String SET = " SET ";
	String FROM = " FROM ";
	String LEFT_JOIN = " LEFT JOIN ";
	String INNER_JOIN = " INNER JOIN ";
	String ON = " ON ";
	String WHERE = " WHERE ";
	String AND = " AND ";
	String OR = " OR ";
	// In SQLite, || joins strings; it is not a logical OR.
	String SQLITE_OR = " || ";
	String GROUP_BY = " GROUP BY ";
	String ORDER_BY = " ORDER BY ";
	String LIMIT = " LIMIT ";
	String NOTNULL = " NOTNULL ";
	String MATCH = " MATCH ";
	String CASE = " CASE ";
	String WHEN = " WHEN ";
	String THEN = " THEN ";
	String ELSE = " ELSE ";
	String END = " END ";
	String ISNULL = " ISNULL ";
	String IS_NOT_NULL = " IS NOT NULL ";
	String IS = " IS ";
	String NOT = " NOT ";
	String LIKE = " LIKE ";
	String IN = " IN ";
	String GLOB = " GLOB ";
	// A regex character class matching any character other than Latin letters, Cyrillic
	// U+0430–U+044F and U+0410–U+042F, digits or underscore. Using it with replaceAll turns "a-b
	// c" into "abc".
	String NON_LIT = "[^a-zA-Z\u0430-\u044f\u0410-\u042f0-9_]";
	String UNION = " UNION ";
	String INTERSECT = " INTERSECT ";
	String ASC = " ASC ";
	String DESC = " DESC ";
	// This is an FTS4 column option that stores a column without adding it to the full-text index.
	String NOTINDEXED = " notindexed ";
	// This opens a function call, so the caller must add the argument and the closing ")".
	String TRIM = " trim(";
	// These operators carry no padding, unlike the keyword fragments above.
	String EQUALS = "=";
	String NOT_EQUALS = "<>";
	String LESS_EQUALS = "<=";
	String MORE_EQUALS = ">=";
	String LESS = "<";
	String MORE = ">";
	// These tags wrap a highlighted fragment of matched text.
	String SNIPPET_OPEN_TAG = "<mark>";
	String SNIPPET_CLOSE_TAG = "</mark>";
	String ALL = "all";
	String LATITUDE = "latitude : ";
	String LONGITUDE = "longitude : ";
	String CONTENT_GOOGLE_PHOTOS = "content://com.google.android.apps.photos.content";
	String CONTENT_MEDIA = "content://media";
	// The quote is padded with spaces on both sides, so it cannot serve as a SQL string delimiter
	// directly next to a value.
	String APOSTROPHE = " ' ";

	//NOTE common chars
	char COMMA_C = ',';
	// These char forms suit StringBuilder.append(char) and character comparisons.
	char EQUALS_C = '=';
	char SPACE_C = ' ';
	char DOT_C = '.';
	char BRACE_O_C = '(';
	char BRACE_C_C = ')';
	char NEW_LINE_C = '\n';
	char PERCENTS_C = '%';
	char QUOTE_C = '\"';
	char COLON_C = ':';
	char SEMICOLON_C = ';';
	char SLASH_C = '/';
	char TAB_C = '\t';
	char FIGURE_BRACE_OPEN_C = '{';
	char FIGURE_BRACE_CLOSE_C = '}';

	// Request parameter names and grant type values used in OAuth 2.0 authorization and token
	// exchanges.
	interface OAuth {
		String AUTHORIZATION_CODE = "authorization_code";
		String CLIENT_ID = "client_id";
		String CLIENT_SECRET = "client_secret";
		String CODE = "code";
		String GRANT_TYPE = "grant_type";
		String REDIRECT_URI = "redirect_uri";
		String RESPONSE_TYPE = "response_type";
		String SCOPE = "scope";
		String CLIENT_CREDENTIALS = "client_credentials";
		String REFRESH_TOKEN = "refresh_token";
	}
}
