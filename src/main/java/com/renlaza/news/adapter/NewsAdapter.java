/*
 * Binds News items into two layouts: position 0 is a header that always loads its image, and every
 * other row shows or hides its image according to showImages and greys its title once the item is
 * read. getItemViewType returns 0 or 1, which BaseRecyclerAdapter uses as the index into
 * layoutIds, so the array order must match.
 */
package com.renlaza.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.renlaza.news.R;
import com.renlaza.news.model.News;
import com.renlaza.news.util.LogUtils;

import java.util.ArrayList;

public class NewsAdapter extends BaseRecyclerAdapter<News> {

    private static final int[] layoutIds = {
            R.layout.item_news_header,
            R.layout.item_news
    };

    private boolean showImages;

    public NewsAdapter(Context context,boolean showImages) {
        super(context, layoutIds, new ArrayList<>());
        this.showImages = showImages;
    }

    @Override
    public void bindItem(ItemViewHolder holder, News news, int position) {
        // Every row, header included, gets its title and click forwarding.
        holder.setText(R.id.textView, news.getTitle()).bindClick(news, position);
        // The header keeps its layout's text colour and always shows its image; showImages and
        // read state only affect later rows.
        if (position == 0) {
            holder.setImage(R.id.imageView, news.getImage(), R.drawable.bg);
        } else {
            if(showImages) {
                // Visibility is set in both branches because a recycled holder can still carry the
                // other state from an earlier bind.
                holder.findView(R.id.imageView).setVisibility(View.VISIBLE);
                holder.setImage(R.id.imageView, news.getImage(), R.drawable.bg);
            }else{
                holder.findView(R.id.imageView).setVisibility(View.GONE);
            }
            // Colour is also set both ways for recycled holders; LTGRAY marks a read item and
            // DKGRAY an unread one.
            if(news.isRead()){
                ((TextView)holder.findView(R.id.textView)).setTextColor(Color.LTGRAY);
            }else{
                ((TextView)holder.findView(R.id.textView)).setTextColor(Color.DKGRAY);
            }
        }
        LogUtils.log(news.getTitle()+"   "+news.isRead()+"   "+news.getImage());
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
}
