/*
 * Static file helpers for chunked transfer. getChunkSize and getChunkNum split a file into a fixed
 * 100 chunks once it reaches the big-file size, and into 64 KB chunks below that. readFile,
 * getChunkFP and writeFile use that layout to read chunk data, fingerprint each chunk with an MD5
 * plus a Checksum32 value, and write received bytes at a chunk offset. Other helpers compute a
 * whole-file MD5, rename, delete recursively, make unique names for existing paths, add temporary
 * suffixes and sort lists by file size or modification time.
 */
package com.telvatix.file;

import TalreRio.DataStoreManager.KeyValuePair;

import android.util.Log;

import com.telvatix.util.MD5;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileIO {
    /**size from which a file counts as big*/
    private static final int FILE_SIZE_BIG_FILE = 6710886;
    /**chunk number is 100 of the big file*/
    public static final int CHUNK_NUM_BIG_FILE = 100;
    /**small file chunk size: 64KB*/
    private static final int CHUNK_SIZE_SMALL_FILE = 65536;
    
    public static final String UNFINISH_SUFFIX = ".tmp";
    public static final String SAME_NAME_SUFFIX = "(1)";
    public static final String DIRECTORY_SLASH = "/";

    public static final String EXTENSION_DOT = ".";
    
    public static long getLength(String pathname){
    	File f=new File(pathname);
    	return f.length();
    }
    /**
     * read a whole file into body at offset,return file size
     * if file length > maxLen,the method return -3
     * if file is directory return -2
     * if file does not exist return -1
     * @param key
     * @param body
     * @param offset
     * @param maxLen
     * @return
     * @throws IOException
     */
    public static int readFile(String key, byte[] body, long offset,
                               long maxLen) throws IOException {
    	int size = -1;
    	File file = new File(key);
    	if(!file.exists()){
    		return -1;
    	}else if(file.isDirectory()){
    		return -2;
    	}else if((file.length()>maxLen)){
    		return -3;
    	}
		FileInputStream is = new FileInputStream(key);
        // The byte count comes from available(), and body must have room for offset plus that many
        // bytes.
        size = is.available();
        is.read(body,(int)offset,size);
        is.close();
    	return size;
    }

    /**
     * read file by chunk
     * @param key
     * @param chunkOff
     * @param chunkSeq
     * @param chunkSize
     * @return
     * @throws IOException
     */
    public static byte[] readFile(String key,int chunkOff,
            int chunkSeq,long chunkSize) throws IOException {
    byte[] body=new byte[0];
    	File file = new File(key);
    	if(!file.exists()||file.isDirectory()){
        	return body;
        }
    	if(file.length()<=0){
    		return body;
    	}
    	int fileChunkSize=FileIO.getChunkSize(file.length());
    	// chunkSeq counts from 1. A 10,000,000-byte file has 100,000-byte chunks, so chunkSeq 3
    	// and chunkOff 500 start at byte 200,500.
    	int sizeOffset=fileChunkSize*(chunkSeq-1)+chunkOff;
    	FileInputStream is = new FileInputStream(key);
    	is.skip(sizeOffset);
    	int remaining=(int)(file.length()-sizeOffset);
    	// The returned array is chunkSize bytes long, or shorter when fewer bytes remain after the
    	// start position.
    	if(remaining>=chunkSize){
    		body=new byte[(int)chunkSize];
    		is.read(body);
    	}else{
    		body=new byte[remaining];
            is.read(body);
    	}
        is.close();
    	return body;
    }

    /**
     * read file content based on offset and size.
     * @param key
     * @param content content should be pre-allocated with enough size.
     * @param offset
     * @param size
     * @param startAddress
     * @return bytes read, and the next start address or 0 if the end was reached
     * @throws IOException
     */
    
    public static int[] getItemContent(String key, byte[] content,final int offset,
    		final long size,final long startAddress) throws IOException	{
    	
    	int[] retValue=new int[2];
    	RandomAccessFile file = new RandomAccessFile(key, "r");
        file.seek(startAddress);
        int len=file.read(content, offset, (int)size);
        retValue[0]=len;
        // Example: a 1000-byte file read from 800 with size 300 reaches past the end, so the next
        // address is 0.
        if(file.length()>startAddress+size){
        	retValue[1]=(int)(startAddress+size);
        }else{
        	retValue[1]=0;
        }
        file.close();
		return retValue;
    }
    
    
    
    
    public static byte[] getFigurePrint(String pathname){
    	byte[] fingerprint;
		File file = new File(pathname);
		if (file.exists()) 
		{
			if (file.isDirectory()) 
			{
				// directory
				fingerprint = new byte[16];
			} 
			else 
			{
				// file
				try 
				{
					fingerprint = com.telvatix.util.MD5.getFileMD5String(new File(pathname));
				} catch (FileNotFoundException e) {
					Log.w("FileIO","exception occupied when opening a photo to computer FigurePrint. "+e.getMessage());
					fingerprint = new byte[0];
				} catch (IOException e) {
					Log.w("FileIO","exception occupied when reading a photo to computer FigurePrint. "+e.getMessage());
					e.printStackTrace();
					fingerprint = new byte[0];
				}
			}
		}
		else{
			fingerprint = new byte[0];
		}
		return fingerprint;
    }
    
    
    /**
     * Each entry is the chunk's MD5 followed by its 32-bit checksum (little-endian).
     * @param pathname
     * @return
     */
    public static ArrayList<byte[]> getChunkFP(String pathname){
    	ArrayList<byte[]> list = new ArrayList<byte[]>();
    	Checksum32 cs32=new  Checksum32();
    	FileInputStream fis;
		try {
			fis = new FileInputStream(pathname);
			int length = fis.available();
	    	int chunkSize = FileIO.getChunkSize(length);
	    	int chunkNum = FileIO.getChunkNum(length);
	    	// Every chunk's checksum is computed first by a separate read of the file. Then fis is
	    	// read in order, one chunk per MD5 call.
	    	int[] chunksCS32 =  cs32.getChunksValue(pathname, 0, chunkSize, chunkNum);
	    	byte[] cmd5;
	    	byte[] cfp;
			for(int i=0; i<chunkNum; i++){
				cfp = new byte[20];
				cmd5 = com.telvatix.util.MD5.getMD5FileChunk(fis, chunkSize);
				int checksum = chunksCS32[i];
				int j = 0, k = 0;
				for (; j < cmd5.length; j++)
					cfp[j] = cmd5[j];
				// The digest fills the front of the 20 bytes and the checksum fills the rest, low
				// byte first. With a 16-byte digest, checksum 0x0A0B0C0D adds 0D 0C 0B 0A.
				for (; j < cfp.length;) {
					cfp[j] = (byte) ((checksum >>> k) & 0xFF);
					j = j + 1;
					k = k + 8;
				}
				list.add(cfp);
			}
			fis.close();
			return list;
		} catch (FileNotFoundException e) {
			Log.i("FileIO", pathname + " not found. " + e.getMessage());
		} catch (IOException e) {
			Log.i("FileIO", pathname + " IOException. " + e.getMessage());
		}
        // After an exception the list holds only the entries built before it failed.
        return list;
    	
    }
    
    /**
     * Appends to deleteList rather than replacing it, so entries already in it stay.
     */
    public void parseNotExistFile(List<String> locationList, List<String> deleteList){
    	for (String pathname : locationList){
    		if (!(new File(pathname)).exists()){
    			deleteList.add(pathname);
    		}
    	}
    }

    
    /**
     * exception of occurred. return -1
     * success. return len
     * @param key
     * @param body
     * @param offset
     * @param len
     * @return
     */
    public static long writeFile(String key, byte[] body, long offset, long len,
			   long chunkSize, long chunkOff){
    	
		File file = new File(key);
		if(file.isDirectory()){
			// An existing directory is only passed to mkdirs, and nothing is written.
			file.mkdirs();
			return 0;
		}
		RandomAccessFile outputStream = null;
		try {
			File parentDir = new File(key.substring(0,key.lastIndexOf(File.separatorChar)));
			if(!parentDir.exists()){
				parentDir.mkdirs();
			}
			if(!file.exists()){
				file.createNewFile();
			}
			outputStream = new RandomAccessFile(key, "rw");
			// Bytes body[offset..offset+len) land at file position chunkOff. Data already in the
			// file outside that range is kept.
			outputStream.seek(chunkOff);
			outputStream.write(body, (int)offset, (int)len);
			outputStream.close();
		} catch (FileNotFoundException e) {
			Log.e("FileIO", key+"not found. "+e.getMessage());
			return -1;
		} catch (IOException e) {
			Log.e("FileIO", key+"has a error when write it."+e.getMessage());
			return -1;
		}finally{
			if(outputStream!=null){
				try {
					outputStream.close();
				} catch (IOException e) {
				}
			}
		}
		return len;
	}

    public static boolean isDirectory(String key) {
		// Only the trailing slash decides, and the filesystem is not checked.
		if (key.endsWith(DIRECTORY_SLASH)) {
			return true;
		}
		return false;
	}
    
    public static void renameToFile(String src, String target){
    	File filetmp = new File(src);
    	File file = new File(target);
    	if(file.exists()){
    		// The target is removed first. The results of delete and renameTo are ignored.
    		file.delete();
    	}
    	filetmp.renameTo(file);
    }
    public static boolean deleteFile(String pathname){
    	File file = new File(pathname);
    	if(file.exists()){
    		return file.delete();
    	}else{
    		// A missing file counts as deleted.
    		return true;
    	}
    }
    public static boolean exist(String pathname){
    	File file = new File(pathname);
		return  file.exists() ;
	}
    
    public static ArrayList<String> deleteFiles(String pathname){
    	ArrayList<String> delList = new ArrayList<String>();
    	File file = new File(pathname);
		FileIO.deleteFile(file,delList);
    	return delList;
    }
    
    public static void deleteFile(File file, ArrayList<String> delList){
    	if (file.exists()) {
			File[] list = file.listFiles();
			// listFiles returns null for anything that is not a directory, so this branch handles
			// directories. Children are removed first because the directory must be empty before
			// delete succeeds.
			if (list!=null) {
				for (File child : list) {
					FileIO.deleteFile(child,delList);
				}
				if(file.delete()){
					StringBuffer pathname = new StringBuffer(file.getPath());
					pathname.append("/");
					// Deleted directories are recorded with a trailing "/", matching the
					// convention isDirectory checks.
					delList.add(pathname.toString());
				}
			}else{
				if(file.delete())
				delList.add(file.getPath());
			}
		} else {
			// A path that does not exist is still reported as deleted.
			delList.add(file.getPath());
		}
    }
    
    public static void sortbysize(List<KeyValuePair> fileList){
        // Sorts ascending by current length on disk, and every comparison reads the filesystem
        // again.
        Comparator<KeyValuePair> orderLength = new Comparator<KeyValuePair>() {
			public int compare(KeyValuePair kvpair1, KeyValuePair kvpair2) {
				File f1 = new File(kvpair1.getKey());
				File f2 = new File(kvpair2.getKey());
				 return f1.length() == f2.length() ? 0 : (f1.length() < f2
				.length() ? -1 : 1);
			}
	    };	                	    
        Collections.sort(fileList, orderLength);	    
	}
    
    public static void sortbytime(List<KeyValuePair> fileList){
        Comparator<KeyValuePair> lastmodifyAsc = new Comparator<KeyValuePair>() {
			public int compare(KeyValuePair kvpair1, KeyValuePair kvpair2) {
				File f1 = new File(kvpair1.getKey());
				File f2 = new File(kvpair2.getKey());
				// Comparing the sign of the difference gives ascending order, oldest first.
				long diff = f1.lastModified() - f2.lastModified();
				if (diff == 0) {
					return 0;
				} else if (diff < 0) {
					return -1;
				} else {
					return 1;
				}
			}
	    };	                	    
        Collections.sort(fileList, lastmodifyAsc);
	}
    
    public byte[] transAdler32(int check32) {
    	ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try {
			// DataOutputStream writes big-endian, so 0x0A0B0C0D becomes 0A 0B 0C 0D, the reverse
			// of the byte order getChunkFP uses.
			dataOutputStream.writeInt(check32);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return byteArrayOutputStream.toByteArray();
    }


    public static int getChunkSize(long length){
    	int chunkSize ;
        if(length >= FILE_SIZE_BIG_FILE){
        	// Example: 10,000,000 bytes gives chunks of 100,000 bytes. The division rounds down,
        	// so any remainder below 100 bytes is not counted in 100 chunks of this size.
        	chunkSize = (int)(length/CHUNK_NUM_BIG_FILE);
        }else{
        	chunkSize = CHUNK_SIZE_SMALL_FILE;
        }
        return chunkSize;
    }
    

	public static int getChunkNum(String pathname){
		File file = new File(pathname);
		if (file.isDirectory()) {
			return 1;
		}
		long size =0;
		size=file.length();
		// An empty file or a directory still counts as one chunk, while the long overload returns
		// 0 for length 0.
		if (size == 0)
			return 1;
		return getChunkNum(size);
	}

	/**get the number of chunks of a file of the given length
	 * @param length
	 * @return chunk number
	 */
	public static int getChunkNum(long length){
		if(length >= FILE_SIZE_BIG_FILE){
			return CHUNK_NUM_BIG_FILE;
		}else{
			// Rounds up: 150,000 bytes is two full 65,536-byte chunks plus 18,928 bytes, so it
			// gives 3.
			return (int) (length/CHUNK_SIZE_SMALL_FILE+(length%CHUNK_SIZE_SMALL_FILE==0?0:1));
		}
		
	}
    
    public static String handleSameName(String pathnameSrc){
		StringBuffer path = new StringBuffer(pathnameSrc);
		File srcFile = new File(path.toString());
		// The suffix is added again on each pass until the path is free, so "a.txt" becomes
		// "a(1).txt" and then "a(1)(1).txt". A directory "photos/" becomes "photos(1)/".
		while(srcFile.exists()){
			if(isDirectory(path.toString()))
				path = new StringBuffer(path.substring(0, path.lastIndexOf(DIRECTORY_SLASH))).append(SAME_NAME_SUFFIX).append(DIRECTORY_SLASH);
			else {
			// the suffix goes before the name's extension, or at its end when it has none
			String ext = pathnameSrc.lastIndexOf(EXTENSION_DOT) > pathnameSrc.lastIndexOf(DIRECTORY_SLASH)
					? pathnameSrc.substring(pathnameSrc.lastIndexOf(EXTENSION_DOT)) : "";
			path = new StringBuffer(path.substring(0, path.length() - ext.length()))
		    .append(SAME_NAME_SUFFIX).append(ext);
			}
			srcFile = new File(path.toString());
		}
		return path.toString();
	}
    
    public static String appendTemp(String pathnameSrc){
		StringBuffer pname = new StringBuffer(pathnameSrc);
		File src = new File(pathnameSrc);
		// directories get no temp suffix
		if(!src.isDirectory()){
			pname.append(UNFINISH_SUFFIX);
		}
		return pname.toString();
	}
    
    public static void createDir(String pathnameSrc){
    	File file = new File(pathnameSrc);
		// mkdirs also creates missing parents, and its result is ignored.
		file.mkdirs();
    }
    
   
    
}
