/*
 * Binds each NewsListModel in the given list to a row showing title, date, content, source and an
 * image loaded through Fresco, and reports a tapped row's item to the Listener. The constructor
 * keeps the caller's list object itself, so the caller changes that list and then notifies the
 * adapter. setListener must be called before any row is tapped, since the click handler calls the
 * listener without a null check.
 */
package com.telriza.rakulpreetsingh.news;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telriza.rakulpreetsingh.R;

import java.util.List;

public class NewsPageFragmentAdapter extends RecyclerView.Adapter<NewsPageFragmentAdapter.MyViewHolder> {

    private Listener listener;
    private List<NewsListModel> newsList;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public NewsPageFragmentAdapter(List<NewsListModel> newsList) {

        this.newsList = newsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.news_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NewsListModel news = newsList.get(position);
        holder.title.setText(news.getTitle());
        // A width-to-height ratio of 1.1 keeps every image the same slightly wide shape, whatever
        // the picture's own size.
        holder.image.setAspectRatio(1.1f);
        holder.date.setText(news.getDate());
        holder.content.setText(news.getContent());
        holder.source.setText(news.getSource());
        try {
            // Auto-rotate turns the image upright according to its orientation data before
            // display.
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(news.getImage()))
                    .setAutoRotateEnabled(true)
                    .build();

            // Passing the row's old controller lets Fresco reuse it when the row is recycled
            // instead of starting over.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(holder.image.getController())
                    .build();
            holder.image.setController(controller);

        } catch (Exception e) {
            // No image for this item: the row must not keep the previous item's.
            holder.image.setController(null);
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shared list as it is now, so rows added by the fragment show only once the
        // adapter is notified.
        return newsList.size();
    }

    public interface Listener {
        void onClick(NewsListModel news);
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SimpleDraweeView image;
        TextView title, date, content, source;

        MyViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            date = view.findViewById(R.id.date);
            content = view.findViewById(R.id.content);
            source = view.findViewById(R.id.source);
        }


        @Override
        public void onClick(View view) {

            // No position while the list is being refreshed: the tap is dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) listener.onClick(newsList.get(position));
        }
    }
}
