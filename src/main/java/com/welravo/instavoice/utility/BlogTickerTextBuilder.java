package com.welravo.instavoice.utility;

import android.content.Context;

import com.welravo.instavoice.beans.ReceiverBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.BlogMessagesResponse;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * This class is used build ticker text for given collection of
 * <code>BlogMessageResponse</code> object.
 * 
 */
public class BlogTickerTextBuilder {

	/**
	 * responses must be non-null and non-empty, since buildTickerText reads element 0. context is
	 * used only to resolve string resources.
	 */
	public BlogTickerTextBuilder( ArrayList<BlogMessagesResponse> responses, Context context ) {
		this.responses = responses;
		this.context = context;
	}

	/**
	   * This method builds ticker text for single user,single message type
	   * 
	   * @param msgCount
	   *          number of messages to be shown on ticker
	   * @param response
	   *          <code>BlogMessagesResponse</code> to be used in creating ticker
	   *          text
	   * @return String ticker text
	   */
	  private String singleUserSingleTypeTicker( int msgCount, BlogMessagesResponse response, String user ) {

	    String tickerText = null;
	    // Only the types "t", "a" and "i" produce text; any other type returns null.
	    String msgType = MessageUtils.normalizeContentType( response.getType(), response.getMsg_content_type() );

	    if ( "t".equals( msgType ) ) {
	      tickerText = context.getResources().getString( R.string.notification_single_user_single_type_txt_msg_ticker,
	          user, msgCount );

	    } else if ( "a".equals( msgType ) ) {
	      tickerText = context.getResources().getString( R.string.notification_single_user_single_type_audio_msg_ticker,
	          user, msgCount );

	    } else if ( "i".equals( msgType ) ) {
	      tickerText = context.getResources().getString( R.string.notification_single_user_single_type_image_msg_ticker,
	          user, msgCount );
	    }
	    return tickerText;
	  }

	  /**
	   * This method builds ticker text for multiple user,with each sending single
	   * message type
	   * 
	   * @param msgCount
	   *          number of messages to be shown on ticker
	   * @param bloggerCount
	   *          number of bloggers to be shown on ticker
	   * @param response
	   *          BlogMessagesResponse to be used in creating ticker text
	   * @return String ticker text
	   */
	  private String multiUserSingleTypeTicker( BlogMessagesResponse response , int msgCount, int bloggerCount ) {

	    String tickerText = null;
	    String msgType = MessageUtils.normalizeContentType( response.getType(), response.getMsg_content_type() );

	    if ( "t".equals( msgType ) ) {
	      tickerText = context.getResources().getString( R.string.notification_multi_user_single_type_txt_msg_ticker,
	          msgCount, bloggerCount );

	    } else if ( "a".equals( msgType ) ) {
	      tickerText = context.getResources()
	          .getString( R.string.notification_multi_user_single_type_audio_msg_ticker, msgCount, bloggerCount );

	    } else if ( "i".equals( msgType ) ) {

	      tickerText = context.getResources().getString( R.string.notification_multi_user_single_type_image_msg_ticker,
	          msgCount, bloggerCount );
	    }
	    return tickerText;
	  }

	  /**
	   * A text message shows its content; audio and image messages show only the sender.
	   */
	  private String singleUserSingleTypeSingleTicker( BlogMessagesResponse response, ReceiverBean recevierBean, String user ) {
	    String tickerText = null;
	    String type = MessageUtils.normalizeContentType( response.getType(), response.getMsg_content_type() );

	    if ( "t".equals( type ) ) {
	      tickerText = context.getResources().getString( R.string.notification_single_user_single_type_single_txt_msg_ticker,
	          user, response.getMsg_content() );

	    } else if ( "a".equals( type ) ) {

	      tickerText = context.getResources().getString( R.string.notification_single_user_single_type_single_audio_msg_ticker, user );

	    } else if ( "i".equals( type ) ) {

	      tickerText = context.getResources().getString( R.string.notification_single_user_single_type_single_image_msg_ticker, user );
	    }
	    return tickerText;
	  }

	  /**
	   * This method is used to return ticker text for given collection of
	   * <code>BlogMessagesResponse</code> object
	   * 
	   * @return String ticker text
	   */
	  public String buildTickerText() {

	    // Picks the ticker from distinct bloggers, distinct types and the message count. One
	    // blogger and one message gives the single-message form. One blogger with several messages
	    // of one type gives a typed count, e.g. 3 audio messages. Mixed types give a generic
	    // count, and several bloggers give the message and blogger counts.
	    String tickerText = null;

	    int msgCount = 0;
	    HashSet< String > msgTypeCount = new HashSet< String >();
	    HashSet< String > bloggerIdCount = new HashSet< String >();

	    GroupEventTextFormatter groupMessageTextFormatter = new GroupEventTextFormatter();
	    Engine engine = Engine.getInstance();
	    
	    for ( BlogMessagesResponse response : responses ) {
	      if ( Engine.debugLog )
	        engine.getLogger().debug( "getTickerText() :: msg Id " + response.getMsg_id() +  "  msg content :: "+response.getMsg_content());
	      msgTypeCount.add( MessageUtils.normalizeContentType( response.getType(), response.getMsg_content_type() ) );
	      // Bloggers are counted by the string form of fromBloggerId, so equal ids count as one
	      // user.
	      bloggerIdCount.add( String.valueOf( response.fromBloggerId ) );
	      if("group_event".equals( response.msgSubtype )){
	    	  
	    	  // Group event content is rewritten in place on the caller's response objects, before
	    	  // any ticker reads it.
	    	  response.msgContent = groupMessageTextFormatter.getMessageText( response.msgContent, context, engine.getFrontEnd().getCurrentUser() );
	      }
	      msgCount++;

	    }

	    // An empty list throws IndexOutOfBoundsException here, before the msgCount check below.
	    BlogMessagesResponse response = responses.get( 0 );

	    if ( msgCount == 0 || bloggerIdCount.size() == 0 )
	      tickerText = null;
	    else if ( bloggerIdCount.size() == 1 ) {

	      // The first response's display name fills all three name slots. With a single blogger it
	      // stands for every message.
	      String user = AppUtils.resolveContactName( response.bloggerDisplayName, response.bloggerDisplayName, response.bloggerDisplayName, null );

	      if ( 1 == msgCount )
	        tickerText = singleUserSingleTypeSingleTicker( response, null, user );

	      if ( 1 < msgCount ) {
	        if ( 1 == msgTypeCount.size() ) {
	          tickerText = singleUserSingleTypeTicker( msgCount, response, user );
	        } else {
	          
	          tickerText = context.getResources().getString( R.string.notification_single_user_multi_type_multi_msg_ticker, user, msgCount );
	        }
	      }
	    } else {
	      if ( 1 == msgTypeCount.size() ) {

	        // Only one type is in the set, so the first response's type holds for all messages.
	        tickerText = multiUserSingleTypeTicker(response, msgCount, bloggerIdCount.size() );
	      } else {
	        tickerText = context.getResources().getString( R.string.notification_multi_user_multi_type_multi_msg_ticker, msgCount,
	            bloggerIdCount.size() );
	      }
	    }

	    return tickerText;
	  }

	/**
	 * <code>ArrayList<BlogMessagesResponse></code> for which ticker text needs to be
	 * created
	 */
	private ArrayList< BlogMessagesResponse > responses = null;
	
	/**
	 * Need while to access string resources.
	 */
	private Context context = null;
}
