package taltatia;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Record for one compiled unit, keyed by file name in Main's map. Holds the lines as typed, the
 * binary name of the unit's own class, compiler options, and the loaded class with its declared
 * methods once loading succeeds.
 */
public class JavaSource {

	private List	source;
	private List	option;
	private String	class_name;
	private String	file_name;
	private Method[]ms;
	private Class	c;
	/**
	 * True when the loaded class declares a method named main whose first parameter accepts a
	 * String array.
	 */
	private boolean mainflg;
	/**
	 * Set to true by any per-file edit; nothing resets it to false here.
	 */
	private boolean editable;
	
	public JavaSource(List source,String class_name,String file_name,List option)
	{
		this.source			=	source;
		this.class_name		=	class_name;
		this.file_name		=	file_name;
		this.option			=	option;
	}

	public List getSource() {
		return source;
	}

	public void setSource(List source) {
		this.source = source;
	}

	public String getClass_name() {
		return class_name;
	}

	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public Method[] getMs() {
		return ms;
	}

	public void setMs(Method[] ms) {
		this.ms = ms;
	}

	public boolean isMainflg() {
		return mainflg;
	}

	public void setMainflg(boolean mainflg) {
		this.mainflg = mainflg;
	}

	public Class getC() {
		return c;
	}

	public void setC(Class c) {
		this.c = c;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public List getOption() {
		return option;
	}

	public void setOption(List option) {
		this.option = option;
	}


	
	
}
