/*
 * Shows one page of an image carousel. The page is built with newIntance and a LunBo, and its id
 * picks which drawable fills the image view at init. Ids 0, 1 and 2 map to the three carousel
 * images. Any other id, or no LunBo at all, leaves the layout's own image in place.
 */
package com.alderia.kdyg.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alderia.kdyg.R;
import com.alderia.kdyg.model.LunBo;

public class LunboFragment extends BaseFragment {
	ImageView guidImg;
	LinearLayout lin;
	private int guideImgRes;
	private int pageNum;
	private View enterBtn;
	private LunBo lunBo;

	public static LunboFragment newIntance(LunBo lunBo) {
		LunboFragment f = new LunboFragment();
		f.lunBo=lunBo;
		return f;
	}

	public void setParameter(int guideImgRes, int pageNum) {
		this.guideImgRes = guideImgRes;
		this.pageNum = pageNum;
	}
	@Override
	protected int getContentRes() {
		return R.layout.fragment_lunbo;
	}

	@Override
	protected void init(View v) {
		guidImg = (ImageView) v.findViewById(R.id.guidImg);
		if(lunBo!=null){
			switch (lunBo.id) {
			case 0:
				guidImg.setImageResource(R.drawable.lunbo_1);
				break;
			case 1:
				guidImg.setImageResource(R.drawable.lunbo_2);
				break;
			case 2:
				guidImg.setImageResource(R.drawable.lunbo_3);
				break;
			}
			guidImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

}
