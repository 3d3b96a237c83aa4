/*
 * Builds a POST whose body is a multipart/form-data message with the work order id as a text part
 * and one jpg/jpeg file as a binary part. The constructor checks only the path suffix and throws
 * UnsupportedAttachmentException for anything else, and the file is read only when getBody runs.
 * getBody and getHeaders share one timestamp-based boundary, so the Content-Type header matches
 * the delimiters in the body.
 */
package com.syrevel.valroto.network.requests;

import android.net.Uri;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.valroto.dudesdk.utils.FFFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Custom request extension for handling Multi-part requests. It uploads a jpg/jpeg image
 * together with the work order id as a multipart/form-data POST body.
 */
public class MultipartRequest<T> extends BaseRequest<T>{

    private static final String BINARY = "binary";
    private static final String CONTENT_TYPE_MULTIPART = "multipart/form-data; charset=%s; boundary=%s";
    private static final String BOUNDARY_PREFIX = "--";

    /**
     * Seconds since the epoch, fixed when the request is created, and used as the boundary token,
     * so two requests built in the same second share a boundary.
     */
    private int currentTime = (int)(System.currentTimeMillis() / 1000);

    private String workOrderId;

    private static final String CRLF = "\r\n", HEADER_CONTENT_DISPOSITION = "Content-Disposition";
    private static final String COLON_SPACE = ": ";
    private static final String FORM_DATA = "form-data; name=\"%s\"";
    private static final String FILENAME = "filename=\"%s\"";
    private static final String SEMICOLON_SPACE = "; ";
    private static final String FILE_PART_NAME = "file";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";

    private static final String KEY_WORK_ORDER_ID = "workOrderId";

    private static final String PLAIN_TEXT_MIME_TYPE = "text/plain";
    private static final String JPEG_MIME_TYPE = "image/jpeg";

    private static final String JPG_EXTENSION = ".jpg";
    private static final String JPEG_EXTENSION = ".jpeg";

    private String boundaryPrefixed;

    private File toUpload;

    public MultipartRequest(String url, String woId, Uri localFileUri, Response.Listener<T> listener, Response.ErrorListener errorListener, ResponseParseStrategy<T> strategy)
            throws UnsupportedAttachmentException {
        super(Request.Method.POST, url, listener, errorListener, strategy);
        this.workOrderId = woId;
        // Boundary with the leading "--" already in place, as written before each part.
        this.boundaryPrefixed = BOUNDARY_PREFIX + currentTime;
        // If there are any modifications to the list of acceptable file types they should be made here, and add
        // a function out of buildMultipartEntity to determine the mimetype.
        buildMultipartEntity(localFileUri);
    }

    /**
     * The suffix test is case-sensitive, so a path ending in .JPG is rejected, and a missing file
     * only shows up as an IOException inside getBody.
     */
    private void buildMultipartEntity(Uri uri) throws UnsupportedAttachmentException{
        //Validate the file
        if(uri.getPath().endsWith(JPG_EXTENSION) || uri.getPath().endsWith(JPEG_EXTENSION)) {
            toUpload = new File(uri.getPath());
        }
        else{
            // Only jpg/ jpeg accepted. Tell the system exactly why you're failing.
            throw new UnsupportedAttachmentException("Only jpg/jpeg images may be uploaded.");
        }
    }

    @Override
    public String getBodyContentType() {
        // For example, with currentTime 12345 this gives "multipart/form-data; charset=utf-8;
        // boundary=12345", while the body delimiters are "--12345" and the last one is
        // "--12345--".
        return String.format(CONTENT_TYPE_MULTIPART, "utf-8", currentTime);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try{
            buildParts(dos, toUpload);
        }
        catch (IOException ioe){
            // Any IOException while building the parts, including a file that cannot be opened,
            // sends an empty body instead of failing the request.
            VolleyLog.e("Exception while writing file to output stream");
            return new byte[0];
        }
        finally {
            FFFileUtils.cleanUpOutputStream(bos);
        }
        return bos.toByteArray();
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        // Adds Accept: application/json to the caller's own map before the base class receives it.
        headers.put("Accept", "application/json");
        super.setHeaders(headers);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The Content-Type carries the boundary, so it has to come from getBodyContentType to
        // match the delimiters that getBody writes.
        super.getHeaders().put(HEADER_CONTENT_TYPE, getBodyContentType());
        return super.getHeaders();
    }

    /**
     * Part order is fixed: the work order id first, then the file, then the closing delimiter,
     * which adds a trailing "--" to mark the end of the message.
     */
    private void buildParts(DataOutputStream dos, File toAttach) throws IOException{
        buildStringPart(dos);
        buildDataPart(dos, toAttach);
        dos.writeBytes(boundaryPrefixed + BOUNDARY_PREFIX);
        dos.writeBytes(CRLF);
    }

    /**
     * writeBytes keeps only the low 8 bits of each char, so the id goes out as single bytes, and a
     * blank line separates the part headers from the value.
     */
    private void buildStringPart(DataOutputStream dos) throws IOException {
        dos.writeBytes(boundaryPrefixed);
        dos.writeBytes(CRLF);
        dos.writeBytes(String.format(HEADER_CONTENT_DISPOSITION + COLON_SPACE + FORM_DATA, KEY_WORK_ORDER_ID));
        dos.writeBytes(CRLF);
        dos.writeBytes(HEADER_CONTENT_TYPE + COLON_SPACE + PLAIN_TEXT_MIME_TYPE);
        dos.writeBytes(CRLF);
        dos.writeBytes(CRLF);
        dos.writeBytes(workOrderId);
        dos.writeBytes(CRLF);
    }

    private void buildDataPart(DataOutputStream dos, File data) throws IOException {
        dos.writeBytes(boundaryPrefixed);
        dos.writeBytes(CRLF);
        dos.writeBytes(String.format(HEADER_CONTENT_DISPOSITION + COLON_SPACE + FORM_DATA + SEMICOLON_SPACE +
                FILENAME, FILE_PART_NAME, data.getName()));
        dos.writeBytes(CRLF);
        dos.writeBytes(HEADER_CONTENT_TYPE + COLON_SPACE + JPEG_MIME_TYPE);
        dos.writeBytes(CRLF);
        dos.writeBytes(HEADER_CONTENT_TRANSFER_ENCODING + COLON_SPACE + BINARY);
        dos.writeBytes(CRLF);
        //need a new CRLF for spacing
        dos.writeBytes(CRLF);

        int bytesRead, available, chunkSize;
        byte[] buffer;

        FileInputStream fis = new FileInputStream(data);
        try {
            // If available() reports 0 at the start, the buffer has length 0, the first read
            // returns 0 and the loop body never runs.
            available = fis.available();
            chunkSize = Math.min(available, 1024);
            buffer = new byte[chunkSize];

            // The file is read in chunks of at most 1024 bytes. A 2500-byte file goes 1024, 1024,
            // 452, and then a zero-length read returning 0 ends the loop. Only the bytes each read
            // returns are written. An empty file writes no data bytes.
            bytesRead = fis.read(buffer, 0, chunkSize);

            while (bytesRead > 0){
                dos.write(buffer, 0, bytesRead);

                available = fis.available();
                chunkSize = Math.min(available, 1024);

                bytesRead = fis.read(buffer, 0, chunkSize);
            }
            // This CRLF ends the part's data, so the closing delimiter starts on its own line.
            dos.writeBytes(CRLF);
        } finally {
            // Runs on success and on any read or write failure.
            FFFileUtils.cleanUpInputStream(fis);
        }
    }

    /**
     * The exception is checked, so any code that creates a MultipartRequest must handle a rejected
     * file.
     */
    public static class UnsupportedAttachmentException extends Exception{

        public UnsupportedAttachmentException(String message){
            super(message);
        }
    }
}
