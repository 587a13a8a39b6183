/*
 * Holds Java source text in memory as a compilation unit; getCharContent returns the stored string
 * unchanged, whatever the encoding flag.
 */
package taltatia;

import java.io.IOException;
import java.net.URI;

import javax.tools.SimpleJavaFileObject;

public class JavaMemoryObject extends SimpleJavaFileObject 
{
	public String source = "";
	
	protected JavaMemoryObject(URI uri, String source) 
	{
		super(uri, Kind.SOURCE);
		this.source = source;
	}

	@Override
	public CharSequence getCharContent(boolean ignoreEncodingErrors)
			throws IOException, IllegalStateException,
			UnsupportedOperationException 
	{
		return source;
	}

}
