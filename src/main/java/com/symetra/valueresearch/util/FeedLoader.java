/*
 * Downloads one RSS feed, parses it with the DOM parser and stores each new item in the NEWSMASTER
 * table, posting notifications for new items near the top of the feed. loadFeeds walks the item
 * elements and turns each into a FeedItem through createFeedItemFrom and getElementValue. It stops
 * at the first item whose publication time matches the newest stored item for its source and
 * category. Each item runs in its own try, so one bad item is skipped without ending the loop,
 * while a failure in fetching or parsing ends the whole load and is only logged.
 */
package com.symetra.valueresearch.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.symetra.valueresearch.MainActivity;
import com.symetra.valueresearch.R;
import com.symetra.valueresearch.bean.FeedItem;

import java.io.InputStream;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FeedLoader {
	
     private String rssFeedUrl;
     /**
      * createFeedItemFrom overwrites this with each item's category tag, so after loading it holds
      * the last parsed item's value, not the constructor argument.
      */
     private String category;
     private String source;
     private Context context;
     private SQLHelper sqlHelper;
    
     /**
      * Notification channel id, used both by the builder and by the channel created in
      * showNotification.
      */
     private static String ADMIN_CHANNEL_ID = "ValueResearch";
    
	 public FeedLoader(Context context, String source, String category, String url) {		
		 this.context = context;
		 this.source = source;
		 this.category = category;
		 this.rssFeedUrl = url;		 
		 sqlHelper = new SQLHelper(context);
	}
		 
	 /**
	  * Tag names matched exactly against the children of each RSS item.
	  */
	 private String _ITEM = "item";    
    private String _PUBDATE = "pubDate";
    private String _TITLE = "title";
    private String _LINK = "link";
    private String _DESCRIPTION = "description";    
    private String _IMAGE = "image";
    private String _CATEGORY = "category";
	    
    /**
     * Reads pubDate, title, link, description and category from one item; any missing tag comes
     * back null.
     */
    private FeedItem createFeedItemFrom(Node item) {
			
		String strPubDate = getElementValue(_PUBDATE, item);
		String strTitle = getElementValue(_TITLE, item);
		String strLink = getElementValue(_LINK, item);
		String strDesc = getElementValue(_DESCRIPTION, item);
		
		if(strDesc != null) {
			// Keeps only the text before the first '<', e.g. "Markets rose<img src=...>" becomes
			// "Markets rose"; a description that starts with '<' is left whole because the index
			// is 0.
			int i = strDesc.indexOf("<");
			if(i > 0) {
				strDesc = strDesc.substring(0, i);
			}	
		}
		
		category = getElementValue(_CATEGORY, item);
		
		// Parsed with the legacy Date string parser; a missing or unparseable pubDate throws, and
		// the per-item catch in loadFeeds then skips that item.
		Date pubDate = new Date(strPubDate);		
		
		// Items with neither title nor description get a title from the link's last path segment,
		// e.g. ".../funds/top-picks" becomes "top picks". A link ending in '/' gives an empty
		// segment, so the trailing slash is dropped and the segment before it is used.
		if((strTitle == null) && (strDesc == null) && (strLink != null)) {
			strTitle = getTitleFromLink(strLink);
			if((strTitle == null) || (strTitle.trim().length() == 0)) {
				strTitle = getTitleFromLink(strLink.substring(0, strLink.lastIndexOf("/")));
			}
			if(strTitle != null) {
				strTitle = strTitle.replaceAll("-", " ");
			}
		}
		
		FeedItem feedItem = new FeedItem(pubDate.getTime(), source, category,
				strTitle, strDesc, strLink, null, null, false, false);
		return feedItem;
	}
    
	/**
	 * Returns everything after the last '/', or the whole string when there is none.
	 */
	private String getTitleFromLink(String url) {
		
		int i = url.lastIndexOf("/");
		String strTilte = url.substring(i+1, url.length());
		
		return strTilte;		
	}

	/**
	 * Reads the notification setting straight from the preferences file, so it reflects the last
	 * save even when AppPreferences fields were never loaded in this process.
	 */
	public void loadFeeds() {
		
		try{			
			
			boolean isShowNotifications =  
					AppPreferences.getSharedPreferences(context).getBoolean(
							AppPreferences._Label_IsShowNotifications, true);
			
			URL url = new URL(rssFeedUrl);	
			InputStream in = url.openStream();
			            
	        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
	 
	        Document document = documentBuilder.parse(in);
	        document.getDocumentElement().normalize();
	 
	        NodeList nodeList = document.getElementsByTagName(_ITEM);	 
	                
	        for (int i = 0; i < nodeList.getLength(); i++) {
	        	
				Node node = nodeList.item(i);
				if(node.getNodeType() == Node.ELEMENT_NODE) {
					
					try {
					
					FeedItem newItem = createFeedItemFrom(node);	
					
					FeedItem latestItem = sqlHelper.getLatestItemOf(newItem.getFeedSource(), 
							                                                             newItem.getCategory());
					// Equality of publication time is the only check against the newest stored
					// item, so an item with any other time, older or newer, goes on to be
					// inserted.
					if((latestItem == null) || (newItem.getPubDate() != latestItem.getPubDate())) {
											
					   // insert returns -1 on failure, including when the title is already stored,
					   // since TITLE is the primary key; such items get no notification.
					   long insertedId = sqlHelper.insertArticle(newItem, SQLHelper._TABLE_MASTER);
					   
					   if(insertedId != -1){
						   // i counts positions in the feed, so only new items among the first
						   // three entries cause a notification.
						   if(isShowNotifications && (i < 3) ){							   
							   showNotification(context, newItem);
						   }					   
					   }
					}
					else{
						// already stored up to this item
						break;
					}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}	
	        }
	        
	        in.close();
	
		} catch (Exception e) {
			System.out.println("Error in loadFeeds: " + e.getMessage());
		}
	
	}
	
	private static String getAttributeValue(String key, Node node){		

		NodeList nodeList = ((Element) node).getElementsByTagName(key);
		Element line = (Element) nodeList.item(0);
		String imageUrl = line.getAttributes().getNamedItem("url").getNodeValue();		
		
		System.out.println("attribute: " + imageUrl);
		
		return imageUrl;
	}
		
	/**
	 * Returns the value of the first child of the first matching descendant, which is the text for
	 * a plain text or CDATA child; returns null when the tag is missing or has no children.
	 */
	private static String getElementValue(String key, Node node) {
		
		Element fstElmnt = (Element) node;
        NodeList nameList = fstElmnt.getElementsByTagName(key);
        Element element = (Element) nameList.item(0);
        if(element == null) {
        	return null;
        }
        
        NodeList fstNameList = element.getChildNodes();    
        
        String text = null;
        if(fstNameList.getLength() > 0 ) {
        	
        	text =  fstNameList.item(0).getNodeValue();
        	
        }
		return text;
    }
	
	
	/**
	 * Posts one notification that opens MainActivity with the item's title in the TITLE extra.
	 */
	public static void showNotification(Context context, FeedItem feedItem) {

		System.out.println("showNotification(): " + feedItem);

		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("TITLE", feedItem.getTitle());		
		
		// Seconds since the epoch, used as both the PendingIntent request code and the
		// notification id, e.g. 1700000000123 ms gives 1700000000, within int range. Items from
		// different seconds get separate notifications, while items from the same second replace
		// each other.
		int id = (int) (feedItem.getPubDate() / 1000);
		PendingIntent pendingIntent = PendingIntent.getActivity(
				                                                                                  context, id, intent, 0);
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ADMIN_CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(feedItem.getTitle())				
				.setContentIntent(pendingIntent)
				.setDefaults(Notification.DEFAULT_ALL) 
			    .setAutoCancel(true);
		
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Channels exist from O on; creating one whose id already exists updates it, so repeating
		// this for each notification does not add duplicates.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			NotificationChannel adminChannel;
			adminChannel = new NotificationChannel(ADMIN_CHANNEL_ID, context.getString(R.string.app_name),
					NotificationManager.IMPORTANCE_DEFAULT);

			adminChannel.setDescription("latest articles");
			adminChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
			
			builder.setChannelId(ADMIN_CHANNEL_ID);
			
			notificationManager.createNotificationChannel(adminChannel);

		}		

		Notification notification = builder.build();
		notificationManager.notify(id, notification);

	}

}
