/*
 * Parses one XML document with SAX into either a list of Channel objects or a list of Song
 * objects, chosen by the type string given at construction. All the work happens in startElement,
 * which copies attributes from each channel or music element into a new object and appends it;
 * getArrayList returns the matching list once parsing ends.
 */
package com.dalvotix.radio.model;

import com.dalvotix.radio.Constant;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResloveXmlHandler extends DefaultHandler {

	/**
	 * Recreated by startDocument, so a reused handler starts each parse empty; for a given type
	 * only one of the two lists fills.
	 */
	private ArrayList<Channel> channelList = null;
	private ArrayList<Song> songList = null;
	private Channel mChannel = null;
	private Song mSong ;
	private StringBuffer buffer = null;
	private String type;

	public ResloveXmlHandler(String type) {
		this.type = type;
	}
	
	
	@Override
	public void startDocument() throws SAXException {
		channelList = new ArrayList<Channel>();
		songList = new ArrayList<Song>();
		buffer = new StringBuffer();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		if(type.equals(Constant.channel)){
			if (localName.equals("channel")) {
				mChannel = new Channel();
				mChannel.setId(atts.getValue("id"));
				mChannel.setName(atts.getValue("name"));
				mChannel.setLogo(atts.getValue("logo"));
				mChannel.setMemo(atts.getValue("memo"));
				channelList.add(mChannel);
			}
		}else if(type.equals(Constant.channelUrl)){
			if (localName.equals("music")) {
				// Skips music entries whose addres ends in .wma; each music element needs an
				// addres attribute, since endsWith is called on its value.
				if(!atts.getValue("addres").endsWith(".wma")){
				mSong = new Song();
				mSong.setId(atts.getValue("id"));
				mSong.setName(atts.getValue("name"));
				mSong.setAddres(atts.getValue("addres"));
				mSong.setFileName(atts.getValue("fileName"));
				mSong.setType(atts.getValue("type"));
				mSong.setUserId(atts.getValue("userId"));
				mSong.setUserName(atts.getValue("userName"));
				mSong.setUserPhoto(atts.getValue("userPhoto"));
				mSong.setSize(atts.getValue("size"));
				songList.add(mSong);
				}
			}
				
		}else if(type.equals(Constant.Musicbox)){
			if (localName.equals("music")) {
				if(!atts.getValue("addres").endsWith(".wma")){
					mSong = new Song();
					mSong.setId(atts.getValue("id"));
					mSong.setName(atts.getValue("name"));
					mSong.setAddres(atts.getValue("addres"));
					String url = atts.getValue("addres");
					// fileName is rebuilt on a fixed base URL from the text after the last slash,
					// with -64 put before the extension: addres a/b/song.mp3 gives s = .mp3, name
					// = song-64, fileName = base + song-64.mp3. The suffix is always the last four
					// characters.
					url = "http://linkfm.songwave.example/fm/"+url.substring(url.lastIndexOf('/')+1);
					String s = url.substring(url.length() - 4, url.length());
					String name = url.substring(url.lastIndexOf("/") + 1,
							url.lastIndexOf("."));
					name = name + "-64";
					 url = "http://linkfm.songwave.example/fm/" + name + s;
					mSong.setFileName(url);
					mSong.setType(atts.getValue("type"));
					mSong.setUserId(atts.getValue("userId"));
					mSong.setUserName(atts.getValue("userName"));
					mSong.setUserPhoto(atts.getValue("userPhoto"));
					mSong.setSize(atts.getValue("size"));
					songList.add(mSong);
				}
			}
		}
	}

	
	/**
	 * Returns the channel list for Constant.channel, the song list for either song type and null
	 * for any other type; the Object return type leaves the cast to callers.
	 */
	public Object getArrayList() {
		if(type.equals(Constant.channel)){
			return this.channelList;
		}else if(type.equals(Constant.channelUrl)){
			return this.songList;
		}else if(type.equals(Constant.Musicbox)){
			return this.songList;
		}
		return null;
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

	}

	@Override
	public void endDocument() throws SAXException {

	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		buffer.append(ch, start, length);
	}
}
