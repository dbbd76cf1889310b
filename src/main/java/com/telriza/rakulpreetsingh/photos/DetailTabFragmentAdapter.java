/*
 * Binds gallery items to grid cards. Each card loads its image through Fresco at the item's aspect
 * ratio, and shows a title only for items of type "list". The item list is the caller's own list
 * object, so addItems appends to that same list and refreshes every row. A tap on a card's image
 * or title passes its item to the listener set through setOnItemClickListener.
 */
package com.telriza.rakulpreetsingh.photos;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.telriza.rakulpreetsingh.R;

import java.util.List;

public class DetailTabFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The same list object as the fragment's galleryList, so clearing it there also clears the
     * grid.
     */
    private List<GalleryList> itemList;
    Activity activity;
    private OnItemClickListener onItemClickListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * onCreateViewHolder only ever creates this type, which is why the cast in onBindViewHolder
     * holds.
     */
    public class MyViewHolder extends ViewHolder {

        public TextView name;
        public SimpleDraweeView image;

        public MyViewHolder(View view) {

            super(view);
            image = view.findViewById(R.id.image);
            name = view.findViewById(R.id.name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(GalleryList item);
    }

    public DetailTabFragmentAdapter(Activity activity,List<GalleryList> itemList) {
        this.itemList = itemList;
        this.activity = activity;
    }


    public void addItems( List<GalleryList> list ) {

        // A null or empty list is ignored and triggers no refresh.
        if(list!=null && list.size()>0) {
            itemList.addAll(list);
            // This rebinds every row rather than inserting only the new range.
            notifyDataSetChanged();
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.photos_detail_photos_item_card, parent, false);
        return new MyViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final GalleryList item = itemList.get(position);
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        // Setting the ratio before the image loads gives each staggered cell its height at once,
        // so the columns do not jump when images arrive.
        myViewHolder.image.setAspectRatio(item.getAspect());
        // Only items of type "list" show a title; a recycled cell hides the one it showed before.
        if (item.getType().equals("list")){
            myViewHolder.name.setVisibility(View.VISIBLE);
            myViewHolder.name.setText(item.getTitle());
        } else {
            myViewHolder.name.setVisibility(View.GONE);
        }

        try {
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(item.getImage()+"&t=n"))
                    .setProgressiveRenderingEnabled(true)
                    .build();

            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(myViewHolder.image.getController())
                    .build();
            myViewHolder.image.setController(controller);
        } catch (Exception e) {

        }

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnItemClickListener must have been called before any tap; the fragment does
                // so right after creating the adapter.
                onItemClickListener.onItemClick(
                          item);
            }
        };

        // One listener per bind serves both the image and the title, so either tap reports the
        // same item.
        myViewHolder.image.setOnClickListener(onClickListener);
        myViewHolder.name.setOnClickListener(onClickListener);

    }


    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
