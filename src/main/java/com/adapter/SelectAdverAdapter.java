/*
 * Binds a list of AdverInfo items to ListView rows in four layouts chosen by each item's model
 * type: text only, or text with one, two or three remote pictures. getView inflates or reuses a
 * row for that type and caches its child views in the holder class matching the layout. It then
 * fills in the text and hands each picture URL to xUtils BitmapUtils, which loads it
 * asynchronously. Tapping a picture reports the matching click URL to the listener set through
 * setImageClickListen, if one is set.
 */
package com.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bean.AdverInfo;
import com.lidroid.xutils.BitmapUtils;
import com.priteto.R;

import java.util.List;

public class SelectAdverAdapter extends BaseAdapter
{
	/**
	 * These are the values getItemViewType returns, read straight from AdverInfo.getModelType.
	 * Because getViewTypeCount is 4, the model type must be 0 to 3; type 0 shows one picture and
	 * type 1 shows none.
	 */
	private final int SWITCH_ONE_PICTURE = 0;
	
	private final int SWITCH_ZERO_PICTURE = 1;
	
	private final int SWITCH_TWO_PICTURE = 2;
	
	private final int SWITCH_THREE_PICTURE = 3;
	
	private Context m_contet = null;
	
	/**
	 * This is the caller's list itself, not a copy. getCount and getView read it live, so changes
	 * to it show up after notifyDataSetChanged.
	 */
	private List<AdverInfo> m_listAdverInfos = null;
	
	private BitmapUtils s_utils = null;// 异步加载远程图片的工具

	/**
	 * This stays null until setImageClickListen is called. Each click handler checks it at click
	 * time, so a listener set after rows are bound still receives their clicks.
	 */
	private ImageClickListen m_imageClickListen = null;
	
	public SelectAdverAdapter(Context contet, List<AdverInfo> adverInfos )
	{
		m_contet = contet;
		m_listAdverInfos = adverInfos;
		// 加载网络加载图片的工具类
		s_utils = new BitmapUtils(contet);
		// This placeholder drawable is shown in an ImageView while display is still loading that
		// view's remote picture.
		s_utils.configDefaultLoadingImage(R.drawable.image_default);
	}
	
	@Override
	public int getCount()
	{
		return m_listAdverInfos.size();
	}

	@Override
	public Object getItem( int position )
	{
		return m_listAdverInfos.get(position);
	}

	@Override
	public long getItemId( int position )
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Four view types make ListView keep a separate recycle pool for each type. That is why
		// getView can cast a reused row's tag to the holder class of the current type.
		return 4;
	}

	@Override
	public int getItemViewType( int position )
	{
		return m_listAdverInfos.get(position).getModelType();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		final int type = getItemViewType(position);
		final AdverInfo adverInfo = m_listAdverInfos.get(position);

		ViewHolder1 holder1 = null ;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		
		// A fresh row inflates the layout for its type and stores its looked-up child views in a
		// holder set as the tag. Types 0 and 1 share item_adver and ViewHolder1.
		if(convertView == null)
		{
			// 不同的类型,取不同的布局文件
			switch (type)
			{
			case SWITCH_ONE_PICTURE:
			case SWITCH_ZERO_PICTURE:
				convertView = View.inflate(m_contet, R.layout.item_adver, null);
				holder1 = new ViewHolder1();
				holder1.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder1.tvPushTime = (TextView) convertView.findViewById(R.id.tv_push_time);
				holder1.tvAdverContent = (TextView) convertView.findViewById(R.id.tv_adver_content);
				holder1.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				
				convertView.setTag(holder1);
				break;
				
			case SWITCH_TWO_PICTURE:
				convertView = View.inflate(m_contet, R.layout.item_adver_two_pictrue, null);
				holder2 = new ViewHolder2();
				holder2.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder2.tvPushTime = (TextView) convertView.findViewById(R.id.tv_push_time);
				holder2.tvAdverContent = (TextView) convertView.findViewById(R.id.tv_adver_content);
				holder2.ivImage1 = (ImageView) convertView.findViewById(R.id.iv_image1);
				holder2.ivImage2 = (ImageView) convertView.findViewById(R.id.iv_image2);
				convertView.setTag(holder2);
				
				break;

			case SWITCH_THREE_PICTURE:
				
				convertView = View.inflate(m_contet, R.layout.item_adver_three_pictrue, null);
				holder3 = new ViewHolder3();
				holder3.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				holder3.tvPushTime = (TextView) convertView.findViewById(R.id.tv_push_time);
				holder3.tvAdverContent = (TextView) convertView.findViewById(R.id.tv_adver_content);
				holder3.ivImage1 = (ImageView) convertView.findViewById(R.id.iv_image1);
				holder3.ivImage2 = (ImageView) convertView.findViewById(R.id.iv_image2);
				holder3.ivImage3 = (ImageView) convertView.findViewById(R.id.iv_image3);
				
				convertView.setTag(holder3);
				
				break;
			}
		}else
		{
			// ListView only passes back a convertView that was built for the same view type, so
			// the tag holds the holder class this case expects.
			switch (type)
			{
			case SWITCH_ONE_PICTURE:
			case SWITCH_ZERO_PICTURE:
				holder1 = (ViewHolder1)convertView.getTag();
				break;
				
			case SWITCH_TWO_PICTURE:
				holder2 = (ViewHolder2)convertView.getTag();
				break;
				
			case SWITCH_THREE_PICTURE:
				holder3 = (ViewHolder3)convertView.getTag();
				break;
			}
		}
		
		switch (type)
		{
			case SWITCH_ONE_PICTURE:
					holder1.tvTitle.setText(adverInfo.getTitle());
					holder1.tvPushTime.setText(adverInfo.getPushTime());
					holder1.tvAdverContent.setText(adverInfo.getAdverCon());
					holder1.ivImage.setVisibility(View.VISIBLE);
					
					// Picture URLs come from getPicUrlList and click URLs from getAlClickPicUrl.
					// Each list must hold at least one entry for type 0, two for type 2 and three
					// for type 3, or get throws.
					s_utils.display(holder1.ivImage, adverInfo.getPicUrlList().get(0));
					// A new listener is attached on every bind and captures the current adverInfo.
					// A recycled view therefore reports the click URL of the item it now shows, at
					// the same index as the tapped picture.
					holder1.ivImage.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if(m_imageClickListen != null)
							{
								m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(0));
							}
						}
					});
				break;
			
			case SWITCH_ZERO_PICTURE:
				holder1.tvTitle.setText(adverInfo.getTitle());
				holder1.tvPushTime.setText(adverInfo.getPushTime());
				holder1.tvAdverContent.setText(adverInfo.getAdverCon());
				// With no picture, the shared layout's image is set to GONE so it takes no space,
				// and neither URL list is read.
				holder1.ivImage.setVisibility(View.GONE);
				
				break;
				
			case SWITCH_TWO_PICTURE:
				holder2.tvTitle.setText(adverInfo.getTitle());
				holder2.tvPushTime.setText(adverInfo.getPushTime());
				holder2.tvAdverContent.setText(adverInfo.getAdverCon());
				
				s_utils.display(holder2.ivImage1, adverInfo.getPicUrlList().get(0));
				s_utils.display(holder2.ivImage2, adverInfo.getPicUrlList().get(1));
				
				holder2.ivImage1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(m_imageClickListen != null)
						{
							m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(0));
						}
					}
				});
				
				holder2.ivImage2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(m_imageClickListen != null)
						{
							m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(1));
						}
					}
				});
				
				break;
				
			case SWITCH_THREE_PICTURE:
				holder3.tvTitle.setText(adverInfo.getTitle());
				holder3.tvPushTime.setText(adverInfo.getPushTime());
				holder3.tvAdverContent.setText(adverInfo.getAdverCon());
				
				s_utils.display(holder3.ivImage1, adverInfo.getPicUrlList().get(0));
				s_utils.display(holder3.ivImage2, adverInfo.getPicUrlList().get(1));
				s_utils.display(holder3.ivImage3, adverInfo.getPicUrlList().get(2));
				
				holder3.ivImage1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(m_imageClickListen != null)
						{
							m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(0));
						}
					}
				});

				holder3.ivImage2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(m_imageClickListen != null)
						{
							m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(1));
						}
					}
				});

				holder3.ivImage3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if(m_imageClickListen != null)
						{
							m_imageClickListen.onImageClick(adverInfo.getAlClickPicUrl().get(2));
						}
					}
				});
				break;
		}
		
		return convertView;
	}

	/**
	 * Holds the child views of item_adver, looked up once per inflated row so that rebinding a
	 * recycled row skips findViewById.
	 */
	class ViewHolder1
	{
		ImageView ivImage;  	// 广告图片
		
		TextView tvTitle;		// 广告标题
		TextView tvPushTime;	// 推送时间
		TextView tvAdverContent; //广告内容
	}
	
	class ViewHolder2
	{
		ImageView ivImage1;  	// 广告图片1
		ImageView ivImage2;  	// 广告图片2
		
		TextView tvTitle;		// 广告标题
		TextView tvPushTime;	// 推送时间
		TextView tvAdverContent; //广告内容
	}
	
	class ViewHolder3
	{
		ImageView ivImage1;  	// 广告图片1
		ImageView ivImage2;  	// 广告图片2
		ImageView ivImage3;  	// 广告图片3
		
		TextView tvTitle;		// 广告标题
		TextView tvPushTime;	// 推送时间
		TextView tvAdverContent; //广告内容
	}
	
	/**
	 * 设置图片点击接口
	 * 
	 * @param imageClickListem
	 */
	public void setImageClickListen( ImageClickListen imageClickListem )
	{
		// This replaces any earlier listener; passing null turns image clicks into no-ops.
		m_imageClickListen = imageClickListem;
	}
	
	public interface ImageClickListen
	{
		/**
		 * Receives the click URL at the same index as the tapped picture. For example, tapping the
		 * second image of a type 3 row passes getAlClickPicUrl().get(1).
		 */
		void onImageClick(String imageUrl);
	}
}
