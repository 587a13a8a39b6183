/*
 * Runs an interactive prompt that reads lines from standard input, handles built-in commands, and
 * otherwise appends each line to a working buffer that is compiled in memory. In main and meth
 * modes the buffer is wrapped in a class MAIN and compiled after every line; in free mode
 * compilation waits until a file name is found. The compiler writes class bytes into
 * MemoryJavaFileObject instances held in an output map, and a fresh class loader defines them from
 * there. When the loaded class declares a main method, it is invoked reflectively with the
 * program's own arguments. Successful units are recorded in the static src map.
 */
package taltatia;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

public  class Main {

	/**
	 * Insertion-ordered, so list prints units in the order first stored; putting an existing key
	 * again replaces its record without moving it.
	 */
	private static Map<String,JavaSource> src = new LinkedHashMap<String,JavaSource>();
	/**
	 * Buffer mode: 0 is free, 1 is main and 2 is meth, matching the prompt titles; it starts in
	 * main mode.
	 */
	private static int mode = 1;
	

	/**
	 * Turns a name into a URI, rethrowing a syntax error unchecked so it can be called inside a
	 * super constructor call, which cannot catch URISyntaxException.
	 */
	private static URI toURI(String name) 
	{
		try {
			return new URI(name);
		} catch (URISyntaxException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Holds one compiled class's bytes. The compiler writes through openOutputStream, and the
	 * class loader later reads the bytes directly from baos; each openOutputStream call replaces
	 * the earlier stream, so only the last write is kept.
	 */
	static class MemoryJavaFileObject extends SimpleJavaFileObject 
	{
		ByteArrayOutputStream baos;

		MemoryJavaFileObject(String name, Kind kind) 
		{
			super(toURI(name), kind);
		}

		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors)
				throws IOException, IllegalStateException,
				UnsupportedOperationException 
		{
			// These objects carry class bytes only, so character content is not offered.
			throw new UnsupportedOperationException();
		}

		@Override
		public InputStream openInputStream() throws IOException,
				IllegalStateException, UnsupportedOperationException 
		{
			// Reads a snapshot of the bytes written so far; output must have been opened first.
			return new ByteArrayInputStream(baos.toByteArray());
		}

		@Override
		public OutputStream openOutputStream() throws IOException,
				IllegalStateException, UnsupportedOperationException 
		{
			return baos = new ByteArrayOutputStream();
		}
	}

	public static void main(String[] args) 
	{
		// getSystemJavaCompiler returns null when the runtime has no compiler, as on a JRE without
		// tools.jar.
		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();

		if (compiler == null)
		    throw new IllegalStateException(
		        "Cannot find the system Java compiler. "
		        + "Check that your class path includes tools.jar");
		
		// Every class the compiler writes lands here by binary name; it is emptied before each
		// compilation, so it holds that compilation's classes only.
		final Map<String, JavaFileObject> output = new HashMap<String, JavaFileObject>();
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();

		// Forwards everything to the standard file manager except class output, which is
		// redirected into MemoryJavaFileObject instances recorded in output under their binary
		// names.
		JavaFileManager jfm = new ForwardingJavaFileManager<StandardJavaFileManager>(
				compiler.getStandardFileManager(diagnostics, null, null)) {
			public JavaFileObject getJavaFileForOutput(
					JavaFileManager.Location location, String name, JavaFileObject.Kind kind,
					FileObject sibling) throws IOException {
				JavaFileObject jfo = new MemoryJavaFileObject(name, kind);
				output.put(name, jfo);
				return jfo;
			}
		};

		// Working buffer of lines typed since the last clear, mode change or free-mode success.
		List<String> list	= new ArrayList<String>();
		// Number of lines in the working buffer, shown in the prompt.
		int count			= 0;
        // Value from Tokenizer.getNestCount for the whole buffer, shown in the prompt.
        int nest			= 0;
        
        
        try
        {
             InputStreamReader in = new InputStreamReader(System.in);
             BufferedReader reader = new BufferedReader(in);
             boolean compile = false;
             // Set once from the buffer's tokens and kept until clear, a mode change or a
             // successful free-mode compilation.
             String fileName = null;
             // Classpath entries; when the list is non-empty, each compilation gets an option list
             // holding a -cp entry and the entries joined with semicolons.
             List<String> cp = new ArrayList<String>();
             while (true) 
             {
                 String mode_title = "(free)";
                 if(mode==0) 		mode_title	=	"(free)";
                 else if(mode==1)	mode_title	=	"(main)";
                 else if(mode==2)	mode_title	=	"(meth)";
                 
            	 // For example mode 1, count 5 and nest 1 print "TaltaTia:(main)005:01> ".
            	 System.out.print("TaltaTia:"+mode_title+padding(3, count)+":"+padding(2,nest)+"> ");
                 String command = reader.readLine();
                 // Built-in commands are matched before a line is treated as source, so a source
                 // line exactly equal to one of them is never added to the buffer.
                 // End of input ends the program as quit does.
                 if(command==null || "quit".equals(command.trim()))
                	 System.exit(0);
                 
                 if("version".equals(command.trim()))
                 {
                	 System.out.println("TaltaTia(Dynamic Interactive Java) -Version \"0.0.1\"");
                	 continue;
                 }
                 
                 // Resets the working buffer and its derived state; stored units in src are kept.
                 if("clear".equals(command.trim()))
                 {
                	 list.clear();
                     count		= 0;
                     nest		= 0;
                     fileName	= null;
                     cp.clear();
                	 continue;
                 }
                 
                 // Commands from here on are matched by prefix, so any line starting with cat,
                 // del, mode or edit is taken as that command, whatever follows it.
                 if(command.startsWith("cat"))
                 {
                	 if("cat".equals(command))
                	 {
                		 for(int j=0;j<list.size();j++)
                			 System.out.println(padding(3,j)+":"+list.get(j));
                		 if(list.size()==0)
                			 System.out.println("code is nothing!");
                		 continue;
                	 }
                	 // Tokens are walked with index i: token 0 is the command and is skipped,
                	 // token 1 is the file name, and any further tokens are ignored.
                	 StringTokenizer	commands = new StringTokenizer(command);
                	 int i=0;
                	 while(commands.hasMoreTokens())
                	 {
                		 if(i==1)
                		 {
                			 String file_name = commands.nextToken();
                			 if(src.containsKey(file_name))
                			 {
                				 JavaSource js	=	src.get(file_name);
                				 // Shows the stored lines, which for main and meth units are the
                				 // typed lines without the generated wrapper.
                				 List		l	=	js.getSource();
                				 for(int j=0;j<l.size();j++)
                                     System.out.println(padding(3,j)+":"+l.get(j));
                			 }
                			 else
                				 System.out.println("Not Found File:["+file_name+"]");
                			 break;
                		 }
                		 else if(i>1) break;
                		 i++;
                		 commands.nextToken();
                	 }
                	 continue;
                 }
                 else if(command.startsWith("del"))
                 {
                	 // Removes only the stored record; the working buffer is untouched.
                	 StringTokenizer	commands = new StringTokenizer(command);
                	 int i=0;
                	 while(commands.hasMoreTokens())
                	 {
                		 if(i==1)
                		 {
                			 String file_name = commands.nextToken();
                			 if(src.containsKey(file_name))
                				 src.remove(file_name);
                			 else
                				 System.out.println("Not Found File:["+file_name+"]");
                			 break;
                		 }
                		 else if(i>1) break;
                		 i++;
                		 commands.nextToken();
                	 }
                	 continue;
                 }
                 else if("list".equals(command.trim())) 
                 {
                	 if(src.size()==0)
                	 {
                		 System.out.println("File is not exsits!");
                		 continue;
                	 }
                	 // Prints position, file name and resolved class name, e.g. 0:MAIN:MAIN.
                	 Set s			=	src.keySet();
                     Iterator ite	=	s.iterator();
                     int i			=	0;
                     while(ite.hasNext())
                     {
                    	 JavaSource js	=	src.get(ite.next());
                    	 System.out.println(i+":"+js.getFile_name()+":"+js.getClass_name());
                    	 i++;
                     }
                	 continue;
                 }
                 else if(command.startsWith("mode")) 
                 {
                	 // An unknown mode name, or the current one, leaves the mode and buffer as
                	 // they are; switching to another mode empties the buffer.
                	 StringTokenizer	commands = new StringTokenizer(command);
                	 int i=0;
                	 int old_mode=mode;
                	 while(commands.hasMoreTokens())
                	 {
                		 if(i==1)
                		 {
                			 String mode_name = commands.nextToken();
                			 if("free".equals(mode_name))
                			 {
                				 if(mode==0) break;
                				 list.clear();
                				 mode=0;
                				 break;
                			 }
                			 else if("main".equals(mode_name))
                			 {
                				 if(mode==1) break;
                				 list.clear();
                				 mode=1;
                				 break;
                			 }
                			 else if("meth".equals(mode_name))
                			 {
                				 if(mode==2) break;
                				 list.clear();
                				 mode=2;
                				 break;
                			 }
                			 break;
                		 }
                		 else if(i>1) break;
                		 i++;
                		 commands.nextToken();
                	 }
                	 // What was read from a discarded buffer goes with it, as in clear.
                	 if(mode!=old_mode)
                	 {
                		 count		= 0;
                		 nest		= 0;
                		 fileName	= null;
                	 }
                	 continue;
                 }
                 else if(command.startsWith("edit")) // edit ins line class  ( line ) | edit ins line ( line )
                 {
                	 StringTokenizer	commands = new StringTokenizer(command);
                	 int i=0;
                	 // Three tokens, as in edit upd 2, edit the working buffer; four tokens, as in
                	 // edit upd 2 MAIN, edit a stored unit.
                	 if(commands.countTokens()==3)  //edit ins line
                	 {
                		 String co	 =	"";
                		 String line=	"";
                		 while(commands.hasMoreTokens())
                		 {
                			 if(i==0) commands.nextToken();
                			 if(i==1)
                				 co		= commands.nextToken();
                			 else if(i==2)
                			 {
                				 line	= commands.nextToken();
                				 break;
                			 }
                			 i++;
                		 }
                		 // Digits only, so negative or non-numeric indexes are refused before
                		 // parseInt runs.
                		 char c[] = line.toCharArray();
                		 boolean error = false;
                		 for(int x=0;x<c.length;x++)
                		 {
                			 if(!Character.isDigit(c[x]))
                			 {
                				 System.out.println("Command is wrong!");     
                				 error = true;
                				 break;
                			 }
                		 }
                		 if(error) continue;
                		 // The index must name an existing line, so on an empty buffer every edit
                		 // is refused and ins can only place a line before an existing one.
                		 if(Integer.parseInt(line)>=list.size())
                		 {
                			 System.out.println("Line is wrong!["+line+"]"+"MaxSize:"+list.size());
                			 continue;
                		 }
                		 if(co.equals("ins"))
            			 {
            				 System.out.print("DIEdit:"+mode_title+padding(3,Integer.parseInt(line))+":"+padding(2,0)+"> ");
            				 // The new text is read straight from input, so it bypasses command
            				 // matching. Inserting shifts later lines down: ins 1 on [a, b] gives
            				 // [a, new, b].
            				 String line_source = reader.readLine();
            				 list.add(Integer.parseInt(line),line_source);
                             count++;
            				 continue;
            			 }
            			 else if(co.equals("upd"))
            			 {
            				 System.out.print("DIEdit:"+mode_title+padding(3,Integer.parseInt(line))+":"+padding(2,0)+"> ");
            				 String line_source = reader.readLine();
            				 list.set(Integer.parseInt(line),line_source);
            				 continue;
            			 }
            			 else if(co.equals("del"))
            			 {
                			 list.remove(Integer.parseInt(line));
                             count--;
            			 }
            			 // Any verb other than ins, upd or del is ignored without a message.
            			 continue;
                	 }
                	 else if(commands.countTokens()==4) //edit ins line class
                	 {
                		 String co	 =	"";
                		 String line=	"";
                		 String fileNM="";
                		 while(commands.hasMoreTokens())
                		 {
                			 if(i==0) commands.nextToken();
                			 if(i==1)
                				 co		= commands.nextToken();
                			 else if(i==2)
                				 line	= commands.nextToken();
                			 else if(i==3)
                			 {
                				 fileNM	= commands.nextToken();
                				 break;
                			 }
                			 i++;
                		 }
                		 char c[] = line.toCharArray();
                		 boolean error = false;
                		 for(int x=0;x<c.length;x++)
                		 {
                			 if(!Character.isDigit(c[x]))
                			 {
                				 System.out.println("Command is wrong!");     
                				 error = true;
                				 break;
                			 }
                		 }
                		 if(error) continue;
                		 if(!src.containsKey(fileNM))
                		 {
                			 System.out.println("File Not Found!["+fileNM+"]");
                			 continue;
                		 }
        				 // Edits change the stored lines and set editable but neither recompile
        				 // the unit nor touch its loaded class.
        				 JavaSource js	=	src.get(fileNM);
        				 List xlist=	js.getSource();
        				 if(Integer.parseInt(line)>=xlist.size())
                		 {
                			 System.out.println("Line is wrong!["+line+"]"+"MaxSize:"+xlist.size());
                			 continue;
                		 }
                		 if(co.equals("ins"))
            			 {
            				 System.out.print("DIEdit:"+mode_title+padding(3,Integer.parseInt(line))+":"+padding(2,0)+"> ");
            				 String line_source = reader.readLine();
            				 xlist.add(Integer.parseInt(line),line_source);
            				 // xlist is the stored list itself, so setSource and put only reassign
            				 // the same objects under the same key.
            				 js.setSource(xlist);
            				 js.setEditable(true);
            				 src.put(js.getFile_name(), js);
            				 continue;
            			 }
            			 else if(co.equals("upd"))
            			 {
            				 System.out.print("DIEdit:"+mode_title+padding(3,Integer.parseInt(line))+":"+padding(2,0)+"> ");
            				 String line_source = reader.readLine();
            				 xlist.set(Integer.parseInt(line),line_source);
            				 js.setSource(xlist);
            				 js.setEditable(true);
            				 src.put(js.getFile_name(), js);
            				 continue;
            			 }
            			 else if(co.equals("del"))
            			 {
            				 xlist.remove(Integer.parseInt(line));
            				 js.setSource(xlist);
            				 js.setEditable(true);
            				 src.put(js.getFile_name(), js);
            			 }
            			 continue;
                	 }
                	 else
                	 {
                		 System.out.println("Command is wrong!.");
                		 continue; 
                	 }
                 }
                 else if("help".equals(command.trim())) // help 
                 {
                	 System.out.println("-------------------------------------------");
                	 System.out.println("-----TaltaTia (Dynamic Interactive Java) ----");
                	 System.out.println("-------------------------------------------");
                	 System.out.println("This is TaltaTia commands and reserved word.");
                	 System.out.println("");
                	 System.out.println("cat [file_name or nothing].");
                	 System.out.println("del [file_name].");
                	 System.out.println("list");
                	 System.out.println("edit [command](ins or upd or del) [line] [file_name or nothing]");
                	 System.out.println("mode [mode](free or main)");
                	 System.out.println("version");
                	 System.out.println("clear");
                	 System.out.println("quit");	
                	 continue;
                 }

                 list.add(command); //代入
                 count++;//カウント
                 // The whole buffer is retokenized on every line, so nest always reflects all
                 // lines typed so far.
                 List<Token> l = Tokenizer.split(getSource(list));
                 if(null==fileName)
                     fileName	= Tokenizer.getFileName(l);
                 nest			= Tokenizer.getNestCount(l);

                 
                 
                 // In free mode nothing compiles until a file name has been found; main and meth
                 // modes compile after every line, so incomplete code simply fails until its
                 // closing lines arrive.
                 if(null==fileName && mode==0) continue;
                 
 				 // Stays null when there are no entries, so the compiler gets no options. Example:
 				 // entries a, empty and b give the path a;b;.
 				 List<String> classpath	= null;
 				 if(cp.size()>0)
 				 {	
 					classpath = new ArrayList<String>();	
 					classpath.add(" -cp ");	
 					String path = "";
 					for(int cpi=0;cpi<cp.size();cpi++)
 					{	String p = cp.get(cpi);
 						if(p!=null && !"".equals(p))
 							path += p+";";	
 					}	
 					classpath.add(path);	
 				 }
 				 List _list			= null;
 				 String _fileName	= null;
 				 if(mode==0){
 					_list = list;
 					_fileName = fileName;
 				 }
 				 else if(mode==1){
 					// A copy is wrapped so the buffer keeps only typed lines. Typing int x=1;
 					// yields the import, public class MAIN, the main header, that line and two
 					// closing braces.
 					_list = new ArrayList(list);
 					_list.add(0,"import java.util.*;");
 					_list.add(1,"public class MAIN{");
 					_list.add(2,"  public static void main(String args[]) {");
 					_list.add("    }");
 					_list.add("}");
 					// MAIN.java as the unit name matches the public class MAIN, which javac
 					// requires of a public top-level class.
 					_fileName = "MAIN";
 				 }
 				 else if(mode==2){
 					// The lines are the members of the same wrapper class, without a main header.
 					_list = new ArrayList(list);
 					_list.add(0,"import java.util.*;");
 					_list.add(1,"public class MAIN{");
 					_list.add("}");
 					_fileName = "MAIN";
 				 }
                 // One unit is compiled: the joined source under the URI _fileName plus .java,
                 // with output going through jfm.
                 JavaCompiler.CompilationTask task = compiler.getTask(
                     null, jfm, diagnostics,classpath,null,
                     Arrays.asList(new JavaMemoryObject(toURI(_fileName+JavaFileObject.Kind.SOURCE.extension),getSource(_list))));

                 // Cleared after getTask but before call, because the class files are written
                 // while call runs.
                 output.clear();
                 compile = task.call();

 				 
 				 // On failure the buffer is kept, so the next line retries the compilation with
 				 // it.
 				 if (compile) {
 					 		System.out.println("generated classes: "+ output.keySet());
 					 		Set  s			=	output.keySet();
 							Iterator ite	=	s.iterator();
 							// The compiled unit's own class is named _fileName, within its package
 							// when the source has one; its other classes load from output on use.
 							String clazz	=	_fileName;//CLASS名
 							// Example: keys p.MAIN and p.MAIN$1 with _fileName MAIN give p.MAIN;
 							// without a package the key is MAIN, which lacks the dot, so clazz
 							// keeps its default MAIN.
 							while(ite.hasNext())
 							{
 								String name	=	(String)ite.next();
 								if(name.endsWith("."+_fileName)) clazz = name;
 							}
                     		// Keyed by the compiled unit's name, so repeated runs of one unit
                     		// overwrite the same entry.
                     		src.put(_fileName, new JavaSource(new ArrayList(list),clazz,_fileName,classpath)); //ソースに追加

                     		// A new loader per compilation, so each run defines fresh classes with
                     		// fresh static state. As findClass is consulted only after the parent
                     		// loader fails, a class the parent can already load takes precedence
                     		// over the compiled one.
                     		ClassLoader cl = new ClassLoader() {
                     		protected Class<?> findClass(String name)
                     			throws ClassNotFoundException {
                     			JavaFileObject jfo = output.get(name);
                     			if (jfo != null) {
	 				                 // The cast holds because jfm creates only
	 				                 // MemoryJavaFileObject outputs.
	 				                 byte[] bytes	= ((MemoryJavaFileObject) jfo).baos.toByteArray();
	 				                 return defineClass(name, bytes, 0, bytes.length);
                     			}
                     			return super.findClass(name);
                     				}
                     		};
 			
                     		try {
                                 // Loaded without initialization, so static initializers wait
                                 // until first active use, such as the main call.
                                 Class<?> c			=	Class.forName(clazz, false, cl);
 				                 Method[] ms		=	c.getDeclaredMethods();
 				                 boolean mainflg	=	false;
 				                 // Scans declared methods for a main whose first parameter type
 				                 // accepts a String[], such as String[] or Object[]; further
 				                 // parameters are not checked.
 				                 for(int i=0;i<ms.length;i++)
 				                 {
 				                	 String method	=	ms[i].getName();
 				                	 Class clz[]	=	ms[i].getParameterTypes();
 				                	 // A main with no parameters is not the entry point and is skipped.
 				                	 if("main".equals(method) && clz.length>0 && clz[0].isAssignableFrom(String[].class)) //javaのmain
 				                	 {
 				                		 mainflg	=	true;
 				                		 break;
 				                	 }
 				                 }
 				                 // The record stored just above receives the methods, the
 				                 // entry-point flag and the class.
 				                 JavaSource js	=	src.get(_fileName);
 				                 js.setMs(ms);
 				                 js.setMainflg(mainflg);
 				                 js.setC(c);

 				                 src.put(_fileName, js);
 				                 // Invoked with this program's own arguments; an exception thrown
 				                 // by the user's main arrives wrapped in InvocationTargetException
 				                 // and is printed below, leaving the loop running.
 				                 if(mainflg)
 				                	c.getMethod("main", String[].class).invoke(null, new Object[] { args });
 				             } catch (SecurityException e) {
 				                 e.printStackTrace();
 				             } catch (IllegalArgumentException e) {
 				                 e.printStackTrace();
 				             } catch (ClassNotFoundException e) {
 				                 e.printStackTrace();
 				             } catch (NoSuchMethodException e) {
 				                 e.printStackTrace();
 				             } catch (IllegalAccessException e) {
 				                 e.printStackTrace();
 				             } catch (InvocationTargetException e) {
 				            	 e.printStackTrace();
 							}
                     		// Free mode starts afresh after each success; main and meth modes keep
                     		// the buffer, so in main mode every accepted line recompiles and
                     		// reruns all earlier lines.
                     		if(mode==0)
                     		{
                     			list.clear();
                     			count			=	0;
                     			nest			=	0;
                     			cp.clear();
                     			fileName		=	null;
                     		}
 				 }

             }
             
        } catch (IOException e) {
             // Reading standard input failed; the program exits with status 1.
             System.err.println(e.getMessage());
        System.exit(1);
        }
	}

	/**
	 * Zero-pads val to at least digit characters: padding(3, 7) gives 007, while 1234 stays 1234.
	 */
	public static String padding(int digit,int val)
	{
		return String.format("%0"+digit+"d", val);
	}
	
    public static String getSource(List<String> list) {
        String source = "";
        for (String arg : list) {
            source += "\n" + arg;
        }
        return source;
    }

}
