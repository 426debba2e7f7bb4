/*
 * Describes one file by name, size, modification time, path, mode, version and expected MD5, all
 * as strings, and checks it against the copy on disk. getContent finds the file through
 * getFilePath, and getmd5 hashes those bytes and uppercases the result, so comparing getmd5 with
 * getOriginalmd5 shows whether the local file matches.
 */
package com.draneno.classfile;

import com.draneno.konnect.AppManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Config {
	public String filename="";
	public String filesize="";
	public String filemtime="";
	public String filepath="";
	public String filechmod="";
	public String fileversion="";
	public String filemd5="";
	
	
	
	public Config(String filename, String filesize, String filemtime, String filemd5,
			String filepath, String filechmod, String fileversion) {
		super();
		this.filename=filename;
		this.filesize=filesize;
		this.filemtime=filemtime;
		this.filemd5=filemd5;
		this.filepath=filepath;
		this.filechmod=filechmod;
		this.fileversion=fileversion;
	}


	public String getOriginalmd5(){
		return filemd5;
	}
	
	public byte[] getContent(){
		File f=new File(getFilePath(filename),filename);
	    // The buffer is sized from File.length() before reading. A missing file has length 0 and
	    // gives an empty array, and an IOException is dropped, which leaves the buffer
	    // zero-filled.
	    byte[] data = new byte[(int)f.length()];
	    try {
	      BufferedInputStream b=new BufferedInputStream(new FileInputStream( f ));
	      b.read( data, 0, data.length );
	      b.close();
	    } catch( IOException e ) {}
	    
	    return data;
	}
	
	public String getmd5(){
		return AppManager.convertToMd5(getContent()).toUpperCase();
	}
	
	public String getFilePath(String name){
		String path=AppManager.getLocalFilePath();
		// Only nuu.conf is looked up in the temp subfolder; every other name resolves to the local
		// file path itself.
		if (name.equals("nuu.conf")){
			path=AppManager.getLocalFilePath()+"/temp";
		}
		return path;
	}

}
