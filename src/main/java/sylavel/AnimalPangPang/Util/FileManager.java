/*
 * Saves and loads whole files in the app's private storage as byte arrays. Errors are printed and
 * not rethrown.
 */
package sylavel.AnimalPangPang.Util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileManager
{
	private	Context		mContext;
	
	public FileManager( Context theContext )
	{
		mContext	= theContext;
	}

	public void FileWrite(String fileName,byte[] data)
	{
		// MODE_PRIVATE replaces any existing contents of the file.
		try (OutputStream fOut = mContext.openFileOutput(fileName, Context.MODE_PRIVATE))
		{
			fOut.write(data, 0, data.length);
		}
		catch(Exception e)
		{
			e.printStackTrace();	
		}
	}
	
	public byte[] FileRead(String fileName)
	{
		byte [] temp = new byte[512];
		
		try
		{
			// 파일이 없으면 내용을 지우지 않고 새로 만든다
			OutputStream fOut = mContext.openFileOutput(fileName, Context.MODE_APPEND);
			fOut.close();
			InputStream fIn = mContext.openFileInput(fileName);
					
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while ( true )
			{
				int iSize = fIn.read(temp);
				
				// read returns -1 at end of file. A new or empty file therefore gives an empty
				// array, and null comes only from an exception.
				if ( iSize <= 0 )
				{
					break;
				}
							
				out.write(temp, 0, iSize);
			}
			out.close();
			fIn.close();
			
			return out.toByteArray();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
