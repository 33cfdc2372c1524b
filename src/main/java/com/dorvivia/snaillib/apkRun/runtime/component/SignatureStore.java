package com.dorvivia.snaillib.apkRun.runtime.component;

import android.content.pm.Signature;

import com.dorvivia.snail.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public final class SignatureStore {

    private String directory;
    private Properties properties = new Properties();
    
    public SignatureStore(String _file){
        directory = _file;
    }
    
    public final void load() {
        InputStream inputstream = null;
        BufferedInputStream bufferedinputstream = null;
        
        try {
        	File file = new File(directory, Utils.decodeString("",""));
            if(!file.exists()) {
                return;
            }
            
            inputstream = new FileInputStream(file);
            bufferedinputstream = new BufferedInputStream(inputstream);
            properties.load(bufferedinputstream);
        } catch(FileNotFoundException _fileexception) {
            _fileexception.printStackTrace();
            
            if(bufferedinputstream == null) {
                return;
            }
            
            try {
                bufferedinputstream.close();
            } catch(IOException _ioexception2) {
                return;
            }
        } catch(IOException _ioException) {
            _ioException.printStackTrace();
            
            if(bufferedinputstream == null) {
                return;
            }
            try {
                bufferedinputstream.close();
            } catch(IOException ioexception4) {
                return;
            }
        } finally{
        	if(bufferedinputstream != null){
        		try {
        			bufferedinputstream.close();
				} catch (IOException ioexception) {
				}
        	}
        }
    }
    
    public final void storeSignatures(Signature[] sigs) {
        if(sigs != null) {
        	int j = sigs.length;
            String countKey = Utils.decodeString("","");
            String count = Integer.toString(j);
            properties.setProperty(countKey, count);
            
            for(int k = 0; k < j; k++) {
                String signatureKey = String.format(Utils.decodeString("",""), Integer.valueOf(k));
                String signature = sigs[k].toCharsString();
                properties.setProperty(signatureKey, signature);
            }

        }
    }

    public final void save() {
        OutputStream outputstream = null;
        BufferedOutputStream bufferedoutputstream = null;
        try {
        	File file = new File(directory, Utils.decodeString("",""));
            outputstream = new FileOutputStream(file);
            bufferedoutputstream = new BufferedOutputStream(outputstream);
            properties.store(bufferedoutputstream, null);
        } catch(FileNotFoundException fileexception) {
            fileexception.printStackTrace();
            
            if(bufferedoutputstream != null) {
                try {
                    bufferedoutputstream.close();
                } catch(IOException ioexception2) { 
                }
            }
        } catch(IOException ioexception3) {
            ioexception3.printStackTrace();
            return;
        } finally{
        	if(bufferedoutputstream != null) {
                try {
                	bufferedoutputstream.close();
                } catch(IOException ioexception2) { 
                }
            }
        }
    }
    
    public final Signature[] loadSignatures() {
        String countKey = Utils.decodeString("","");
        String count = properties.getProperty(countKey);
        int i = count == null ? 0 : Integer.parseInt(count);
        List lists = new ArrayList();
        for(int j = 0; j < i; j++) {
        	String signatureKey = String.format(Utils.decodeString("",""), Integer.valueOf(j));
            String chars = properties.getProperty(signatureKey);
            Signature signature = new Signature(chars);
            lists.add(signature);
        }

        return (Signature[])lists.toArray(new Signature[lists.size()]);
    }
}
