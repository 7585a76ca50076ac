/*
 * Writes values into a byte array and reads them back in big-endian order through one shared
 * cursor, so reads must follow the same order as the writes. clear rewinds the cursor and size
 * reports how far it has moved.
 */
package sylavel.AnimalPangPang.Util;

public class DataSet 
{
	private int index;
	private byte[] bytes;
	
	public DataSet(int size)
	{
		bytes = new byte[size];
	}
	
	public DataSet(byte[] bytes)
	{
		this.bytes = bytes;
	}
	
	public boolean readBoolean()
	{
		return (bytes[index++] != 0) ? true : false;
	}
	
	public byte readByte()
	{
		return bytes[index++];
	}
	
	public short readShort()
	{
		return (short)((((int)bytes[index++] & 0xFF) << 8) | 
				((int)bytes[index++] & 0xFF));
	}
	
	public int readInt()
	{
		// The first byte is sign-extended and ends in the top 8 bits, so FF FF FF FE reads as -2.
		int data = (int)bytes[index++];
		for (int i = 0 ; i < 3 ; i++)
		{
			data <<= 8;
			data |= ((int)bytes[index++] & 0xFF);
		}
		
		return data;
	}
	
	public long readLong()
	{
		long data = (int)bytes[index++];
		for (int i = 0 ; i < 7 ; i++)
		{
			data <<= 8;
			data |= ((int)bytes[index++] & 0xFF);
		}
		
		return data;
	}
	
	public String readString()
	{
		// A length byte of 0 yields a single space, so an empty string written by writeString
		// reads back as " ".
		int len = (int)bytes[index++] & 0xFF;
		
		String str;
		if (len == 0)
		{	
			str = " ";
		}
		else
		{
			str = new String(bytes, index, len);
			index += len;
		}
			
		return str;
	}
	
	public void writeBoolean(boolean b)
	{
		bytes[index++] = (byte)((b) ? 1 : 0);
	}
	
	public void writeByte(int i)
	{
		bytes[index++] = (byte)i;
	}
	
	public void writeShort(int i)
	{
		bytes[index++] = (byte)(i >> 8);
		bytes[index++] = (byte)(i & 0xFF);
	}
	
	public void writeInt(int i)
	{
		for (int j = 24 ; j >= 0 ; j -= 8)
		{
			bytes[index++] = (byte)((i >> j) & 0xFF);
		}
	}
	
	public void writeLong(long i)
	{
		for (int j = 56 ; j >= 0 ; j -= 8)
		{
			bytes[index++] = (byte)((i >> j) & 0xFF);
		}
	}
	
	public void writeString(String str)
	{
		byte[] buf = str.getBytes();
		int len = buf.length;
		
		// Only the low 8 bits of the encoded length are stored; readString masks it back into
		// 0-255.
		bytes[index++] = (byte)len;
		
		System.arraycopy(buf, 0, bytes, index, len);
		
		index += len;
	}
	
	public void skip(int len)
	{
		index += len;
	}
	
	public void clear()
	{
		index = 0;
	}
	
	/**
	 * Returns the whole backing array, including bytes past size().
	 */
	public byte[] getBytes()
	{
		return bytes;
	}
	
	public int size()
	{
		return index;
	}
}
