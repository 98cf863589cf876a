package com.valrevex.cardreader.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;

public class MultiPartRequest extends Request<String> {

    private final Response.Listener<String> mListener;
    private final HttpEntity mEntity;

    public MultiPartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
                            ContentBody file, Map<String, ContentBody> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (Map.Entry<String, ContentBody> param : params.entrySet())
            builder.addPart(param.getKey(), param.getValue());
        if (file != null)
            builder.addPart("file", file);
        mEntity = builder.build();
    }

    @Override
    public String getBodyContentType() {
        return mEntity.getContentType().getValue();
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            mEntity.writeTo(bos);
        } catch (IOException e) {
            VolleyLog.e("IOException writing to ByteArrayOutputStream");
        }
        return bos.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        mListener.onResponse(response);
    }
}
