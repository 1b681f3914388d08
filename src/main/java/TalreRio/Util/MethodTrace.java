package TalreRio.Util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class MethodTrace
{
	private int probeValue;
	private StackTraceElement[] elements;
	StringWriter sw = new StringWriter();
	PrintWriter out = new PrintWriter( sw );
	private String trueMethodName = null;
	private String methodName = null;
	private String methodNameExTest = null;
	private String pendingName = null;
	private int[] probe = new int[2];
	private String cutMarker = "test";
	private int cutMarkerLength = cutMarker.length();
	private char[] chars = null;
	private StringBuffer builder = new StringBuffer();
	
	/**
	 * Removes every "test" in any letter case, copying the kept runs from the original so other
	 * letters keep their case. For example, "MyTestCaseTEST" becomes "MyCase". Null gives null.
	 */
	private String cutTestStr( String _word )
	{
		String arg = null;
		
		if( _word == null )
		{
			arg = null;
		}
		else
		{
			arg = _word.toLowerCase();
			
			// First occurrence of test
			int pos1 = arg.indexOf(cutMarker);
			int pos2;
			
			if ( pos1 != -1 )
			{
				// Initialize buffer with enough room for the original string
				chars = _word.toCharArray();
				builder.ensureCapacity(_word.length());
				
				builder.append(chars, 0, pos1); // Grab up to the found test
				
				// Move positions past found test string
				pos1 += cutMarkerLength;
				pos2 = pos1;
				
				// Start looking for next instance of test
				pos1 = arg.indexOf(cutMarker, pos1);
				
				// Continue looping until no more instances of test are located
				while ( pos1 != -1 )
				{
					builder.append(chars, pos2, pos1 - pos2);
					pos1 += cutMarkerLength;
					pos2 = pos1;
					pos1 = arg.indexOf(cutMarker, pos1);
				}
				
				// Grab the remainder of the string (from last found instance to the end)
				builder.append(chars, pos2, (chars.length - pos2));
				
				// The builder is a field reused by later calls, so it is emptied after each use.
				arg = builder.toString();
				
				// Clear the buffer
				builder.setLength(0);	
			}
			else
			{
				arg = _word;
			}
		}
			
		return arg;
	}

	public String getTrueMethod()
	{
		trueMethodName = null;
		
		try
		{
			// Reading past the end of the array throws, which yields the caller's stack trace
			probeValue=probe[4];
		}
		
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			elements = aioobe.getStackTrace();
			if (elements.length < 3)
			{
				return "UnknownClass.unknownMethod();";

			}
			else
			{
				// Frame 0 is this method and frame 1 its caller, so frame 2 is whoever called the
				// caller.
				trueMethodName = "[ Line: " + elements[2].getLineNumber() + " ] " +
								 elements[2].getClassName() + "." +
								 elements[2].getMethodName();
			}
		}
		
		return trueMethodName;
	}
	 
	public String getMethod()
	{
		return methodName;
	}
	
	public String getMethodExTest()
	{
		methodNameExTest = cutTestStr(getTrueMethod());
		
		// Lowercase the first letter of the method name
		int name_index = methodNameExTest.lastIndexOf('.');
		// Only when a character follows the last dot. For example, "[ Line: 7 ] a.B.testLoad"
		// becomes "[ Line: 7 ] a.B.load".
		if (name_index + 1 < methodNameExTest.length())
			methodNameExTest = methodNameExTest.substring(0, name_index + 1) + methodNameExTest.substring(name_index + 1, name_index + 2).toLowerCase() + methodNameExTest.substring(name_index + 2, methodNameExTest.length());
			
		return methodNameExTest;
	}
}
