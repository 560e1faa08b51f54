/*
 * Binds comment rows through CommonAdapter's holder: avatar, author, content and time. A reply,
 * meaning any row whose pid is not "0", also shows a second line "回复" followed by pauthor, with
 * only the prefix tinted.
 */
package com.soltenia.android.edinburghtravel.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.soltenia.android.edinburghtravel.R;
import com.soltenia.android.edinburghtravel.bean.CommentdataBean;
import com.soltenia.android.edinburghtravel.utils.CommonAdapter;
import com.soltenia.android.edinburghtravel.utils.ViewHolder;

import java.util.List;

public class CommentAdapter extends CommonAdapter<CommentdataBean.Commentdata>{

	public CommentAdapter(Context context, List<CommentdataBean.Commentdata> list,int layoutItemId) {
		super(context, list, layoutItemId);
	}

	@Override
	public void getViewItem(ViewHolder holder, CommentdataBean.Commentdata item) {
		holder.setImageviewLoader(R.id.comment_userimageview, item.headimg);
		holder.setText(R.id.comment_content1, item.author);
		// The else branch hides the reply line again, because a reused row may still show it from
		// an earlier reply.
		if(!"0".equals(item.pid)){
			TextView view=(TextView)holder.getView(R.id.comment_content2);
			view.setVisibility(TextView.VISIBLE);
			String text="回复"+item.pauthor;
			// The text always begins with the prefix, so start is 0 and end is 2. For pauthor
			// "Ann", the text "回复Ann" is coloured over [0,2) and the name keeps the default
			// colour.
			int strat=text.indexOf("回复");
			int end=strat+"回复".length();
			SpannableStringBuilder style=new SpannableStringBuilder(text);
			style.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.sectextcolor)), strat, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			view.setText(style);	
		}else{
			((TextView)holder.getView(R.id.comment_content2)).setVisibility(TextView.GONE);
		}
		holder.setText(R.id.comment_content3, item.content);
		holder.setText(R.id.comment_times, item.time);
	}

}
