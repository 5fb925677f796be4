/*
 * Builds a multipart/form-data POST body from an ordered list of name/value pairs, streams it to a
 * URL and returns the response stream. addField and addFile append a name and then a value to
 * formFields. upload reads that list two entries at a time and writes each part: a boundary line,
 * a Content-Disposition header, then either a string value encoded as euc-kr or a file's bytes.
 * After the last pair it writes a closing boundary. File bytes pass through a ProgressInputStream,
 * and each chunk is also reported to the handler as a Message. Interrupting the thread aborts with
 * UploadException, and running out of memory returns null.
 */
package app.push;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.garrorix.news.ui.ActivityReport.UploadHandler;

import app.core.ProgressInputStream;
import app.core.UploadException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public final class MultipartUploader {
    
    public final URL url;
    /**
     * Holds names and values in turn, so its size must stay even. upload casts each even index to
     * String and reads the value at index + 1. The capacity of 20 fits ten pairs before the list
     * grows.
     */
    public final ArrayList<Object> formFields = new ArrayList<>(20);

    public MultipartUploader(URL url) {
        this.url = url;
    }

    /**
     * The value is not checked. A null value is neither a String nor a File, so upload writes a
     * part with an empty filename and no content.
     */
    public void addFile(File value, String fieldPathName) {
        formFields.add(fieldPathName);
        formFields.add(value);
    }

    /**
     * Only the value is checked. A null name passes here but throws NullPointerException when
     * upload calls getBytes on it.
     */
    public void addField(String fieldName, String fieldValue) {

        if(fieldValue == null)
            throw new IllegalArgumentException("parameterValue can't be null!");

        formFields.add(fieldName);
        formFields.add(fieldValue);
    }

    @SuppressLint("SimpleDateFormat")
    public InputStream upload(UploadHandler handler) throws IOException, UploadException {

        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        BufferedOutputStream output = null;

        System.gc();

        // Every part starts with "--" plus boundary plus CRLF. The same boundary text must appear
        // in the Content-Type header below, or the server cannot split the parts.
        byte[] end = "\r\n".getBytes();
        byte[] boundary = "---------------------------7d115d2a20060c".getBytes();
        byte[] cont = "Content-Disposition: form-data; name=".getBytes();
        byte[] pathName1 = "\"".getBytes();
        byte[] Content_Type = "Content-Type: application/octet-stream".getBytes();
        byte[] fileName = "; filename=".getBytes();

        byte[] twoHyphens = "--".getBytes();


        conn.setRequestMethod("POST");

        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+new String(boundary));
        // Chunked streaming sends the body in 128 KiB chunks without a Content-Length, so the
        // whole body is never held in memory.
        conn.setChunkedStreamingMode(131072);

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        try {

            output = new BufferedOutputStream( conn.getOutputStream());

            byte[] buffer;
            int index;

            // Works on a copy, so fields added while the upload runs are not seen by this loop.
            Object [] iter = formFields.toArray(new Object[formFields.size()]);
            int size = iter.length;
            String fieldName;

            File file;

            // Entries are stored as name/value pairs
            for(index = 0; index < size; index += 2){

                fieldName = (String) iter[index];

                output.write(twoHyphens);    //--
                output.write(boundary); // boundary
                output.write(end);

                output.write(cont);
                output.write(pathName1);        //"
                output.write(fieldName.getBytes("euc-kr"));
                output.write(pathName1);        //"

                // A string part has a blank line (two CRLFs) after its header, then the value and
                // a closing CRLF.
                if(iter[index + 1] instanceof String){

                    output.write(end);
                    output.write(end);
                    output.write(((String) iter[index + 1]).getBytes("euc-kr"));
                    output.write(end);

                }
                else {

                    if(iter[index + 1] instanceof File){

                        file = (File) iter[index + 1];

                        output.write(fileName);
                        output.write(pathName1);        //"

                        String prefix, suffix;
                        // lastIndexOf splits at the last dot, so "a.tar.gz" gives prefix "a.tar"
                        // and suffix ".gz", and "photo.jpg" gives "photo" and ".jpg".
                        int dotPosition = file.getName().lastIndexOf(".");
                        // No extension: append the date to the whole name
                        if (dotPosition < 0)
                            dotPosition = file.getName().length();
                        prefix = file.getName().substring(0, dotPosition);
                        suffix = file.getName().substring(dotPosition);

                        Date todayDate = Calendar.getInstance().getTime();    // 오늘날짜
                        // kk is the hour from 1 to 24. If "photo.jpg" is sent on March 5 at
                        // 14:07:09, the filename becomes "photo0305140709.jpg".
                        String toDayDate = new SimpleDateFormat("MMddkkmmss").format(todayDate);

                        output.write((prefix+toDayDate+suffix).getBytes("euc-kr"));
                        output.write(pathName1);        //"
                    }
                    else{

                        // A value that is neither String nor File gets an empty quoted filename
                        // and, further down, no content bytes.
                        output.write(fileName);
                        output.write(pathName1);        //"
                        output.write(pathName1);        //"
                    }

                    output.write(end);
                    output.write(Content_Type); //Content-Type: application/octet-stream
                    output.write(end);
                    output.write(end);

                    if (iter[index + 1] instanceof File){

                        final int PUSH_FILE_BUF_SIZE = 128 * 1024;

                        ProgressInputStream progressInputStream = null;

                        try{

                            file = (File) iter[index + 1];

                            buffer = new byte[PUSH_FILE_BUF_SIZE];
                            progressInputStream = new ProgressInputStream(new FileInputStream(file), handler);

                            int byteRead;

                            while((byteRead = progressInputStream.read(buffer)) != -1){

                                // Checked after each read, so an interrupt stops the upload
                                // between chunks. Thread.interrupted also clears the flag. The
                                // outer finally still flushes and closes the output.
                                if(Thread.interrupted())
                                    throw new UploadException();

                                output.write(buffer, 0, byteRead);

                                // Each message carries only the size of this chunk under "upload",
                                // not a running total.
                                Bundle bundle = new Bundle();
                                bundle.putLong("upload", byteRead);

                                Message msg = Message.obtain();
                                msg.setData(bundle);

                                handler.sendMessage(msg);
                            }

                        } finally {

                            if(progressInputStream != null)
                                try {progressInputStream.close();} catch (IOException e) {}
                        }

                    }

                    output.write(end);
                }

                // Closing boundary after the last pair
                if (index + 2 == size){

                    output.write(twoHyphens);
                    output.write(boundary);
                    output.write(twoHyphens);
                    output.write(end);

                }
            }

        } catch (OutOfMemoryError e) { // out of memory: give up and return no response
            Log.d("my", "java.lang.OutOfMemoryError");
            System.gc();

            return null;
        }
        finally {
            if (output != null) {
                output.flush();
                output.close();
            }
        }

        // Reached only when the whole body was written without an exception. The server's reply is
        // read from here.
        return conn.getInputStream();
    }
}
