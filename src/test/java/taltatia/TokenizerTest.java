/*
 * Checks token kinds, brace counting and declared-name lookup directly on the Tokenizer.
 */
package taltatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class TokenizerTest {

	/**
	 * Encodes each token as its numeric kind followed by its text in brackets.
	 */
	private static String kinds(String source)
	{
		String s = "";
		for(Token t : Tokenizer.split(source))
			s += t.getType()+"["+t.getText()+"]";
		return s;
	}

	@Test
	public void splitsIntoKinds()
	{
		// 1.5e-3 stays one number because '-' follows 'e', >>= takes the longest operator, the
		// escaped quote stays inside the string, # is an error token, and the unclosed comment
		// runs to the end.
		assertEquals("6[int]7[x]2[=]1[1.5e-3]2[>>=]4[(]4[)]5[{]5[}]8[\"a\\\"{\"]8['{']3[// {]0[#]3[/* { */]3[/* {\n]",
				kinds("int x = 1.5e-3 >>= ( ) { } \"a\\\"{\" '{' // {\n# /* { */ /* {\n"));
	}

	@Test
	public void countsOnlyRealBraces()
	{
		assertEquals(1, Tokenizer.getNestCount(Tokenizer.split("class A { String s = \"}\"; char c = '}'; // }\n /* } */")));
		assertEquals(0, Tokenizer.getNestCount(Tokenizer.split("class A { void f() { } }")));
	}

	@Test
	public void readsTheDeclaredName()
	{
		assertEquals("Hello", Tokenizer.getFileName(Tokenizer.split("package p;\npublic class Hello {")));
		// In Foo.class the class keyword is followed by a paren, not an identifier, so no name is
		// found.
		assertNull(Tokenizer.getFileName(Tokenizer.split("System.out.println(Foo.class);")));
		assertNull(Tokenizer.getFileName(Tokenizer.split("int x = 5;")));
	}
}
