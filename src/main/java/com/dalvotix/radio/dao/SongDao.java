/*
 * Fetches radio data and turns it into lists of Channel or Song objects. getChannels and getSong
 * take the string HttpUtils.getHttp returns, escape its ampersands and run it through a SAX parser
 * whose ResloveXmlHandler collects the items. HttpPosts posts four id fields, encrypted with
 * DESPlus, to the music box address and returns the response text. getMusicBoxSong runs that same
 * parse directly on a string the caller supplies. No state is kept between calls, so each method
 * builds its own parser and handler.
 */
package com.dalvotix.radio.dao;

import android.content.Context;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.model.Channel;
import com.dalvotix.radio.model.ResloveXmlHandler;
import com.dalvotix.radio.model.Song;
import com.dalvotix.radio.utils.DESPlus;
import com.dalvotix.radio.utils.HttpUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * @功能：获取电台数据
 */
public class SongDao {

    /**
     * 频道
     */
    public ArrayList<Channel> getChannels(String type)
            throws ConnectTimeoutException, IOException,
            ParserConfigurationException, SAXException {
        // The text returned here is the XML document itself, not an address, even though it is
        // held in a variable named url; the type argument is appended as a query parameter exactly
        // as given.
        String url = HttpUtils
                .getHttp(Constant.channel + "&type="
                        + type);
        ArrayList<Channel> list = new ArrayList<Channel>();
        // 创建解析工厂
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // 创建解析器
        SAXParser sp = spf.newSAXParser();
        XMLReader reader = sp.getXMLReader();
        // The handler is keyed with the same constant that built the request, and after parse()
        // its getArrayList() supplies the result, so the item type in the list depends on that
        // key.
        ResloveXmlHandler myHandler = new ResloveXmlHandler(
                Constant.channel);
        reader.setContentHandler(myHandler);
        // Every ampersand is escaped so that the parser accepts bare ones, for example "a&b"
        // becomes "a&amp;b"; an ampersand that already began an entity is escaped too, so after
        // parsing it comes back as literal text.
        url = url.replace("&", "&amp;").replace("&#xE;", "&amp;");
        // getBytes() uses the platform default charset (UTF-8 on Android), which matches the
        // encoding declared on the InputSource.
        ByteArrayInputStream stream = new ByteArrayInputStream(url.getBytes());
        InputSource input = new InputSource(stream);
        input.setEncoding("UTF-8");
        // 开始解析
        reader.parse(input);
        // This is a raw, unchecked cast, so the handler must really have built Channel objects for
        // this key or a later read of an element fails with ClassCastException.
        list = (ArrayList) myHandler.getArrayList();
        stream.close();
        return list;
    }

    /**
     * 歌曲
     *
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public ArrayList<Song> getSong(String id)
            throws ConnectTimeoutException, IOException,
            ParserConfigurationException, SAXException {
        // The id is concatenated without URL encoding, so the caller must pass a value that is
        // already safe in a query string.
        String url = HttpUtils
                .getHttp(Constant.channelUrl
                        + id);
        ArrayList<Song> list = new ArrayList<Song>();
        // 创建解析工厂
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // 创建解析器
        SAXParser sp = spf.newSAXParser();
        XMLReader reader = sp.getXMLReader();
        ResloveXmlHandler myHandler = new ResloveXmlHandler(
                Constant.channelUrl);
        reader.setContentHandler(myHandler);
        url = url.replace("&", "&amp;").replace("&#xE;", "&amp;");
        ByteArrayInputStream stream = new ByteArrayInputStream(url.getBytes());
        InputSource input = new InputSource(stream);
        input.setEncoding("UTF-8");
        // 开始解析
        reader.parse(input);
        list = (ArrayList) myHandler.getArrayList();
        stream.close();
        return list;
    }

    /*
     * 加密后发送，同步
     */
    public String HttpPosts(String username, Context context, String ycid,
                            String fcId, String ycdelid, String fcdelid)
            throws ClientProtocolException, IOException {
        String url = "";
        try {
            DESPlus des = new DESPlus();
            // The username is sent twice: URL-encoded in the address and as DES ciphertext in
            // parameter d. Any exception from DESPlus is swallowed here.
            url = Constant.Musicbox
                    + URLEncoder.encode(username) + "&d=" + des.encrypt(username);
        } catch (Exception e) {
        }
        HttpPost httppost = new HttpPost(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
        nameValuePairs.add(new BasicNameValuePair("ycid", ycid));
        nameValuePairs.add(new BasicNameValuePair("fcid", fcId));
        nameValuePairs.add(new BasicNameValuePair("ycdelid", ycdelid));
        nameValuePairs.add(new BasicNameValuePair("fcdelid", fcdelid));

        // The four ids go in a UTF-8 form-encoded body rather than in the query string.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpResponse httpResponse = client.execute(httppost);
            // Any status other than 200 is not thrown as an error. The caller gets back this fixed
            // message string in place of the body.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // The entity must be read here, before the finally block shuts down the connection
                // manager, which would close the stream.
                return EntityUtils.toString(httpResponse.getEntity());
            } else {
                return "网络超时,请重试";
            }
        } finally {
            // A new DefaultHttpClient is built for every call and always shut down, so no
            // connections are reused between calls.
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * 解析音乐盒同步返回的歌曲
     *
     * @throws SAXException
     * @throws ParserConfigurationException
     */
    public ArrayList<Song> getMusicBoxSong(String mes)
            throws ParserConfigurationException, SAXException, IOException {
        ArrayList<Song> list = new ArrayList<Song>();
        // 创建解析工厂
        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        // 创建解析器
        SAXParser sp = spf.newSAXParser();
        XMLReader reader = sp.getXMLReader();
        ResloveXmlHandler myHandler = new ResloveXmlHandler(
                Constant.Musicbox);
        reader.setContentHandler(myHandler);
        // Gets the same ampersand escaping as the fetch methods. If mes is not XML, for example
        // the fixed failure message from HttpPosts, reader.parse throws SAXException.
        String url = mes.replace("&", "&amp;").replace("&#xE;", "&amp;");
        ByteArrayInputStream stream = new ByteArrayInputStream(url.getBytes());
        InputSource input = new InputSource(stream);
        input.setEncoding("UTF-8");
        // 开始解析
        reader.parse(input);
        list = (ArrayList) myHandler.getArrayList();
        stream.close();
        return list;
    }

}
