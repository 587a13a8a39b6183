package taltatia;

/**
 * One token of the source: its kind, a TokenType constant, and its text.
 */
public class Token {

	private int		type;
	/**
	 * The tokenizer passes the exact source slice, with quotes and comment marks included.
	 */
	private String	text;

	public Token(int type,String text)
	{
		this.type	=	type;
		this.text	=	text;
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
