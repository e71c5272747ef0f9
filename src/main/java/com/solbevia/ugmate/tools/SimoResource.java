/*
 * Looks up Android resource IDs by name through reflection on the generated R classes, and loads
 * country flag bitmaps from the app's assets. getResourceByName picks the R inner class that
 * matches a type constant and reads the named static int field. getCountryBitMap turns a country
 * code into an asset path and hands it to a private loader that decodes it.
 */
package com.solbevia.ugmate.tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.solbevia.ugmate.R;
import com.solbevia.ugmate.common.LogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public class SimoResource {
	public static final String TAG="SimoResource";
	
	public static final String ARRAY="array";
	public static final String ATTR="attr";
	public static final String COLOR="color";
	public static final String DRAWABLE="drawable";
	public static final String ID="id";
	public static final String LAYOUT="layout";
	public static final String MENU="menu";
	public static final String RAW="raw";
	public static final String STRING="string";
	public static final String STYLE="style";

    /**
     * 通过resName 和 res名称,获取资源的id。
     * @param	resName
     * @param	res
     * @return
     */
	@SuppressWarnings("unchecked")
	public static int getResourceByName(String resName,String res)
	{
		// -1 is returned when res matches none of the type constants, when the field does not
		// exist, or when reflection throws; the empty catch below swallows every exception, so
		// callers must test for -1.
		int v=-1;
		try{
			if(ARRAY.equals(res))
			{
				// Each branch does the same work on a different R class: for resName "icon" and
				// res "drawable", the drawable branch calls getDeclaredField("icon"), and
				// getInt(null) reads the static value without an instance.
				Class cc=R.array.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(ATTR.equals(res))
			{
				Class cc=R.attr.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(COLOR.equals(res))
			{
				Class cc=R.color.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(DRAWABLE.equals(res))
			{
				Class cc=R.drawable.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(ID.equals(res))
			{
				Class cc=R.id.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(LAYOUT.equals(res))
			{
				Class cc=R.layout.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(MENU.equals(res))
			{
				Class cc=R.menu.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(RAW.equals(res))
			{
				Class cc=R.raw.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(STRING.equals(res))
			{
				Class cc=R.string.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
			else if(STYLE.equals(res))
			{
				Class cc=R.style.class;
				Field f=cc.getDeclaredField(resName);
				v=f.getInt(null);
			}
		}
		catch(Exception ex)
		{

		}
		LogHelper.i(TAG, "getResourceByName:"+resName+" res:"+res+" value:"+v);
		return v;
	}

    /**
     * 获取位图
     * @param	context
     * @param	mcc
     * @return
     */
	public static Bitmap getCountryBitMap(Context context,String mcc){
		// For mcc "460" the asset path becomes "country/460.png"; the result is null when that
		// file cannot be opened.
		return getImageFromAssetsFile(context,"country/"+mcc+".png");
	}

    /**
     * 通过上下文,相对文件路径得到位图。
     * @param	context
     * @param	fileName
     * @return
     */
	private static  Bitmap getImageFromAssetsFile(Context context,String fileName)
	{
		Bitmap image = null;
		AssetManager am =context.getResources().getAssets();
		try
		{
			// The whole path is lowercased before opening, so asset files must be stored under
			// lowercase names; an IOException is only logged and leaves image null.
			InputStream is = am.open(fileName.toLowerCase());
			image = BitmapFactory.decodeStream(is);
			is.close();
		}
		catch (IOException e)
		{
			LogHelper.e(TAG, ""+e.getMessage());
		}
		return image;

	}
}
