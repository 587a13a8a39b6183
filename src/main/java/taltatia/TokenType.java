/*
 * Integer codes for token categories, ERROR at zero through STRING at eight; interface fields are
 * implicitly constant.
 */
package taltatia;

public interface TokenType {
    static final int ERROR = 0;
    static final int NUMBER = 1;
    static final int OPE = 2;
    static final int COMMENT = 3;
    static final int PAREN = 4;
    static final int BRACE = 5;
    static final int KEYWORD = 6;
    static final int IDENTIFIER = 7;
    static final int STRING = 8;
}
