package com.alteria.eliminatorias.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for setting text, dates, visibility and images on views. Both date formats are
 * shared static fields that callers can reassign.
 */
public class ViewUtils {
	
	private static final String tag = "ViewUtils";
	
	/**
	 * Used both to format and to parse, so text from getDateFormatedText parses back with
	 * getDateFromText, to the second.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	public static SimpleDateFormat matchDateOutputSdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	
	
	/**
	 * Sets the text to the specified text view and in case of errors just logs them without a crash
	 *
	 * @param v the view to procde the operation
	 * @param newText the text we want to set to the given view
	 */
	public static void setTextViewText(TextView v, String newText){
		if (v !=null){
			if (newText!=null){
				v.setText(newText);
			} else {
				Log.i(tag, "The text you are trying to set to a view is null");
			}
		} else {
			Log.i(tag, "The view you are trying to set is null");
		}
	}
	
	
	/**
	 * A null calendar gives an empty string, never null.
	 */
	public static String getDateFormatedText(Calendar dateToFormat){
		String returnString = "";
		if (dateToFormat!=null){
			returnString = sdf.format(dateToFormat.getTime());
		}
		return returnString;
	}
	
	/**
	 * Returns a Calendar instance that represents the String passed as the input parameter with the format to be setted in the sdf field
	 * 
	 * @param dateTextInput - A string with the correct format to be parsed into a calenday instance
	 * @return the parsed date, or null if the text cannot be parsed
	 */
	public static Calendar getDateFromText(String dateTextInput){
		// Starts at the current time; a successful parse overwrites every field with the parsed
		// date.
		Calendar result = Calendar.getInstance();
		try {
			Date date = sdf.parse(dateTextInput);
			result.setTime(date);
			
		} catch (ParseException e) {
			Log.w(tag, "The date cannot be parsed "+dateTextInput);
			result =null;
		}
		
		return result;
	}
	
	/**
	 * Does nothing when either argument is null, and unlike setTextViewText it logs nothing.
	 */
	public static void setDateText(TextView vDate, Calendar c){
		if (vDate !=null && c !=null){
			vDate.setText(sdf.format(c.getTime()));
		}
	}
	
	/**
	 * Set as visible all the passed views
	 * @param views - All the views that we want to show
	 */
	public static void visible(View... views) {
		// No arguments is a no-op; a null element throws NullPointerException.
		for (View v : views)
			v.setVisibility(View.VISIBLE);
	}
	/**
	 * Set as invisible all the passed views
	 * @param views - All the views that we want to hide
	 */
	public static void invisible(View... views) {
		for (View view : views) 
			view.setVisibility(View.INVISIBLE);
	}
	/**
	 * Set as gone all the passed views
	 * @param views - All the views that we want to hide
	 */
	public static void gone(View... views) {
		for (View view : views) 
			view.setVisibility(View.GONE);
	}
	
	/**
	 * Return true in case that the view is visible, false if it is not
	 * @param view - The view to check
	 */
	public static boolean isVisible(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Loads the image to the imageview based on the name of the resource
	 * 
	 * @param c
	 * @param resourceName
	 * @param iv
	 */
	public static void loadImageResourceFromName(Context c, String resourceName, ImageView iv){
		// getIdentifier returns 0 when the app has no drawable with that name.
		int imageResourceId = c.getResources().getIdentifier(resourceName, "drawable", c.getPackageName());
		if (imageResourceId == 0){
			//In case we don't find the image just don't show he imageview
			ViewUtils.invisible(iv);
		} else {
			Drawable image = c.getResources().getDrawable(imageResourceId);
			iv.setImageDrawable(image);
			
		}
	}
	
	
	/**
	 * Sets the text of the given textView with the first letter of each word as uppercase and the rest in lowercase
	 * 
	 * @param tv
	 */
	public static void capitalize(TextView tv) {
		// The view's text must be a plain String for this cast to succeed.
		String textInput = (String)tv.getText();
		
	    StringBuilder capitalizeTrimText = new StringBuilder(textInput.length());
	    // Each single whitespace character is a separator. Example: " hello  WORLD " splits into
	    // "", "hello", "", "WORLD"; the trailing empty piece is dropped.
	    String[] wordArray = textInput.split("\\s");
	    int wordCount = wordArray.length;
	    for(int i = 0; i < wordCount; i++) {
	      // The space is added before the empty check, so every whitespace character becomes one
	      // space: the example gives " Hello  World".
	      if(i>0){
	    	  capitalizeTrimText.append(" ");
	      }
	      // Consecutive whitespace produces empty words
	      if (wordArray[i].length() == 0) {
	    	  continue;
	      }
	      capitalizeTrimText.append(Character.toUpperCase(wordArray[i].charAt(0))).
	        append(wordArray[i].substring(1).toLowerCase());
	    }
	    
	    tv.setText(capitalizeTrimText);
	}
	
	
	
	public static void loadImageFromBlob(byte[] image, ImageView imageView) {
		if (image!=null){
			Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
    		imageView.setImageDrawable(new BitmapDrawable(bitmap));
		} else {
			Log.w(tag, "The image was null");
		}
	}

	public static Bitmap createBitmapFromBlob(byte[] image) {
		Bitmap bitmap = null;
		if (image!=null){
			bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
			
		} else {
			Log.w(tag, "The image byte array was null");
		}
		
		return bitmap;
	}

}
