package taltatia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Cuts Java source into tokens of the TokenType kinds; white space yields no token.
 */
public class Tokenizer {

	/**
	 * Only exact matches count, so true, false and null are not listed and come out as
	 * identifiers.
	 */
	private static final List<String> KEYWORDS = Arrays.asList(
		"abstract","assert","boolean","break","byte","case","catch","char","class","const",
		"continue","default","do","double","else","enum","extends","final","finally","float",
		"for","goto","if","implements","import","instanceof","int","interface","long","native",
		"new","package","private","protected","public","return","short","static","strictfp",
		"super","switch","synchronized","this","throw","throws","transient","try","void",
		"volatile","while","_");
	/**
	 * Operators of more than one character, longest first; any other operator or separator is
	 * one character long.
	 */
	private static final String OPERATORS[] = {">>>=","<<=",">>=",">>>","...","->","::","++","--",
		"&&","||","==","!=","<=",">=","+=","-=","*=","/=","&=","|=","^=","%=","<<",">>"};

	public static List<Token> split(String source)
	{
		List<Token> tokens	= new ArrayList<Token>();
		int n				= source.length();
		int i				= 0;
		while(i<n)
		{
			char c	= source.charAt(i);
			// By default a token is one character long. This holds for parens, braces, lone
			// operators and ERROR characters such as '#'.
			int end	= i+1;
			int type;
			if(Character.isWhitespace(c))
			{
				i++;
				continue;
			}
			if(source.startsWith("//",i))
			{
				// The newline stays outside the comment and is skipped later as white space.
				end = source.indexOf('\n',i);
				end = end<0 ? n : end;
				type = TokenType.COMMENT;
			}
			else if(source.startsWith("/*",i))
			{
				// An unclosed comment runs to the end of the source.
				end = source.indexOf("*/",i+2);
				end = end<0 ? n : end+2;
				type = TokenType.COMMENT;
			}
			else if(c=='"' || c=='\'')
			{
				// A backslash skips the next character, so the escaped quote in "a\"{" does not
				// end the literal.
				while(end<n && source.charAt(end)!=c)
					end += source.charAt(end)=='\\' ? 2 : 1;
				// This takes the closing quote. Where none exists, the literal runs to the end of
				// the source, across lines, and min keeps a trailing backslash from overshooting
				// n.
				end = Math.min(end+1,n);
				type = TokenType.STRING;
			}
			else if(Character.isDigit(c) || c=='.' && i+1<n && Character.isDigit(source.charAt(i+1)))
			{
				boolean hex = source.startsWith("0x",i) || source.startsWith("0X",i);
				while(end<n)
				{
					char d = source.charAt(end);
					char p = source.charAt(end-1);
					// Letters, '_' and '.' carry suffixes and hex digits, so 1.5e-3 is one token.
					// In hex, e is a digit, so 0x1e+2 splits before '+'.
					if(!(Character.isLetterOrDigit(d) || d=='_' || d=='.'
							|| (d=='+' || d=='-') && !hex && (p=='e' || p=='E')))
						break;
					end++;
				}
				type = TokenType.NUMBER;
			}
			else if(Character.isJavaIdentifierStart(c))
			{
				while(end<n && Character.isJavaIdentifierPart(source.charAt(end)))
					end++;
				type = KEYWORDS.contains(source.substring(i,end)) ? TokenType.KEYWORD : TokenType.IDENTIFIER;
			}
			else if(c=='(' || c==')')
				type = TokenType.PAREN;
			else if(c=='{' || c=='}')
				type = TokenType.BRACE;
			else if("=+-*/%<>!~?:&|^;,.[]@".indexOf(c)>=0)
			{
				// The first match is the longest because of the array order; with no match, end
				// stays at i+1.
				for(String o : OPERATORS)
				{
					if(source.startsWith(o,i))
					{
						end = i+o.length();
						break;
					}
				}
				type = TokenType.OPE;
			}
			else
				type = TokenType.ERROR;
			tokens.add(new Token(type,source.substring(i,end)));
			// end is always past i, so the loop always advances.
			i = end;
		}
		return tokens;
	}

	/**
	 * The name declared right after a class, interface or enum keyword, or null when the tokens
	 * declare none; in X.class the keyword declares nothing.
	 */
	public static String getFileName(List<Token> tokens)
	{
		for(int i=0;i+1<tokens.size();i++)
		{
			String text = tokens.get(i).getText();
			// Only the first declaration found is returned. A comment between the keyword and the
			// name hides that declaration.
			if(tokens.get(i).getType()==TokenType.KEYWORD
					&& ("class".equals(text) || "interface".equals(text) || "enum".equals(text))
					&& tokens.get(i+1).getType()==TokenType.IDENTIFIER)
				return tokens.get(i+1).getText();
		}
		return null;
	}

	/**
	 * Opening braces less closing ones; braces inside strings, char literals and comments are
	 * their own tokens' text and do not count.
	 */
	public static int getNestCount(List<Token> tokens)
	{
		int nest = 0;
		for(Token t : tokens)
		{
			// The result goes negative when closing braces outnumber opening ones.
			if(t.getType()==TokenType.BRACE)
				nest += "{".equals(t.getText()) ? 1 : -1;
		}
		return nest;
	}
}
