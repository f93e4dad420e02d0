/*
 * Turns a list of EventEntity records into list rows, each built from a recycled list_item
 * container that receives a freshly inflated event_item view on every getView call. getView reuses
 * or creates the container and passes it, with the position, to addView, which fills in project,
 * name, sign-up period and logo. The logo address has its backslashes stripped and is checked with
 * URL. A valid address is first looked up on disk in the FileManager image cache by its last path
 * segment; only when no such file exists does ImageLoader fetch it.
 */
package com.rallerel.marathon.adpater;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.inject.Inject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.rallerel.marathon.controller.cache.FileManager;
import com.rallerel.marathon.entity.EventEntity;
import com.rallerel.marathon.widget.imageLoader.AsyncBitmapLoader;
import com.wisdom_china.masaike.R;

import java.io.File;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.util.Strings;

/**
 * Count and items come straight from the public dataSource list, which callers fill and empty
 * themselves.
 */
public class EventAdpater extends BaseAdapter {
	private Context mContext;
	public List<EventEntity> dataSource;
	private AsyncBitmapLoader asyncBitmapLoader;
	private int type;
	/**
	 * Holds the logo address of the row most recently built, rewritten by every addView call.
	 */
	private String logosrc = null;
	/**
	 * The constructor assigns a new FileManager here, so the field is set even when nothing
	 * injects it.
	 */
	@Inject
	FileManager fileManager;
	/**
	 * The type argument is stored but never read.
	 */
	public EventAdpater(Context c,int type) {
		mContext = c;
		this.type = type;
		this.dataSource = new ArrayList<EventEntity>();
		this.asyncBitmapLoader = new AsyncBitmapLoader();
		this.fileManager = new FileManager();
	}

	public int getCount() {
		return this.dataSource.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside 0 to size-1.
	 */
	public EventEntity getItem(int position) {
		return this.dataSource.get(position);
	}

	/**
	 * The id is the position itself, so an entry's id changes when entries before it are added or
	 * removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only empties the list; the adapter is not notified here, so a list showing it keeps old rows
	 * until notifyDataSetChanged is called.
	 */
	public void clear(){
		if(dataSource.size() > 0){
			dataSource.clear();
		}
	}

	/**
	 * Only the container is kept in the holder through the view tag; the row content is rebuilt by
	 * addView on every call, whether or not convertView was recycled.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		//导入布局并赋值给convertview
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated without a parent, so its size is set in code just below rather
			// than taken from the layout file.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item, null);
			holder.viewContainer = (LinearLayout) convertView
					.findViewById(R.id.view_container);
			// 注意这里 设置 每个item 的宽高
			AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			holder.viewContainer.setLayoutParams(vlp);
			//设置控件集到convertview
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled container still holds the previous row's item view; without this, rows would
		// stack several items.
		holder.viewContainer.removeAllViews();
		addView(holder.viewContainer, position);
		return convertView;
		
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void addView(LinearLayout viewContainer, int i) {
		// A new item view and holder are made for each call, so nothing from an earlier row
		// carries over into this one.
		View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.event_item, null);
		ViewHolder v = new ViewHolder();
		EventEntity eventEntity = getItem(i);
		
		//imageview控件中加载本论image图片
		v.imageView = (ImageView)itemView.findViewById(R.id.imageview);

		v.title1View = (TextView)itemView.findViewById(R.id.title1);
		v.title2View = (TextView)itemView.findViewById(R.id.title2);
		v.peopleView= (TextView)itemView.findViewById(R.id.peopleView);
		v.starttime= (TextView)itemView.findViewById(R.id.timeView);

		try {   

			// logosrc is an instance field: a row whose address is missing or invalid clears it,
			// so neither it nor the previous row's address is used below.
			this.logosrc = eventEntity.logosrc.replace("\\", "");
			// 校验地址格式，非法地址直接跳过
			new URL(this.logosrc);
			Log.e("图片地址",this.logosrc);
		} catch (  Exception e) {
			this.logosrc = null;
		}  
		// The cache file name is the part after the last '/': for the address img/2/logo.png it is
		// logo.png inside the image cache directory.
		if(Strings.notEmpty(this.logosrc)){
				//本地路径名
				File cacheDir = new FileManager().getCacheDir(FileManager.CACHE_IMAGE);
				//图片名
				File imgeFile= new File(cacheDir,this.logosrc.substring(this.logosrc.lastIndexOf("/")+1));
				//本地存在此文件
				if(imgeFile.exists()){
					//读取流
					byte[] data = fileManager.readFile(imgeFile); 
					//生成bitmap
					Bitmap bitmap =BitmapFactory.decodeByteArray(data, 0, data.length);
					// A cached file is drawn as the view's background, while the download path
					// below sets the view's image through ImageLoader.
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					v.imageView.setBackground(bd);
					
				}else{
					// No cached copy, so ImageLoader loads the address into the view without
					// blocking the list.
					ImageLoader.getInstance().displayImage(this.logosrc, v.imageView);
				}
			
		} 
		v.title1View.setText(eventEntity.project);
		v.title2View.setText(eventEntity.name);
		// This text is fixed and does not come from the entity.
		v.peopleView.setText("已报名378人");
		// Parsing then formatting normalises the dates: with the default lenient parser "2015-3-7"
		// becomes "2015-03-07", and any text after the date, such as a time, is dropped.
		DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null;
		Date endDate= null;
        try {
			// Both dates use the yyyy-MM-dd pattern; if either fails to parse, both are shown as
			// they came.
			startDate= fmt.parse(eventEntity.sSignTime);
			endDate= fmt.parse(eventEntity.eSignTime);
			v.starttime.setText(fmt.format(startDate)+"--"+fmt.format(endDate));
		} catch (ParseException e) {
			e.printStackTrace();
			v.starttime.setText(eventEntity.sSignTime+"--"+eventEntity.eSignTime);
		}
		@SuppressWarnings("deprecation")
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The item spans the container's width and wraps its own height.
		itemView.setLayoutParams(params);
		// 添加到容器中
		viewContainer.addView(itemView);

	}

	/**
	 * getView stores only viewContainer; addView fills the other fields on a fresh instance for
	 * each row.
	 */
	private  static class ViewHolder {

		FrameLayout layout;
		LinearLayout viewContainer;
		ImageView imageView;
		TextView title1View;
		TextView title2View;
		TextView peopleView;
		TextView starttime;
		TextView endtime;

	}

	/**
	 * Looks the image up by its last path segment in the marathon/images cache directory from
	 * StorageUtils and sets it as the image bitmap, otherwise hands the address to ImageLoader.
	 */
	private void loadLocalBg(ImageView imageView, String imgUrl) {
		File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "marathon/images");		
		File imgeFile = new File(cacheDir,	imgUrl.substring(imgUrl.lastIndexOf("/") + 1));

		if(imgeFile.exists()){
			byte[] bytes = this.fileManager.readFile(imgeFile);
			Bitmap bimap= BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			imageView.setImageBitmap(bimap);

		}else{
			//下载图片 
			ImageLoader.getInstance().displayImage(imgUrl, imageView);

		}
	}

}
