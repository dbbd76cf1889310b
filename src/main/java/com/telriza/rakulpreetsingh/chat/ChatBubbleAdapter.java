/*
 * Binds chat messages to a RecyclerView and picks one of two bubble layouts from each message's
 * type string. getItemViewType maps type "me" to 1 and every other type to 2, and
 * onCreateViewHolder inflates the layout matching that number, so the two switches must agree.
 * onBindViewHolder fills the time and text on every row. It also sets the sent tick for "me"
 * messages and the sender name for the rest. Non-"me" messages animate the first time a new
 * highest position is bound, and long presses are forwarded to an optional listener with that
 * row's message.
 */
package com.telriza.rakulpreetsingh.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.telriza.rakulpreetsingh.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

class ChatBubbleAdapter extends RecyclerView.Adapter<ChatBubbleAdapter.MyViewHolder> {

    /**
     * The constructor replaces this initializer, so the adapter holds the caller's own list
     * object; changes made there show after a notify call.
     */
    private ArrayList<ChatItemModel> chatItemModelList = new ArrayList<>();
    private Activity activity;
    /**
     * Highest position animated so far. It starts at -1 so position 0 qualifies, and it only
     * grows, so scrolling back up replays no animation.
     */
    private int lastPosition = -1;

    ChatBubbleAdapter(Activity activity, ArrayList<ChatItemModel> chatItemModels) {
        this.chatItemModelList = chatItemModels;
        this.activity = activity;
    }

    interface OnItemLongClickListener {
        void onItemLongClick(View view, ChatItemModel obj);
    }

    private OnItemLongClickListener onItemLongClickListener;

    void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        // Any type other than 1 falls to the second layout, matching the default branch of
        // getItemViewType.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_bubble_list_view_item_in, parent, false);
                break;
            case 2:
            default:
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_bubble_list_view_item_out, parent, false);
                break;
        }
        return new MyViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        // The superclass result is discarded; the return value comes only from the type switch.
        super.getItemViewType(position);
        // A switch on a String throws NullPointerException when the type is null.
        switch (chatItemModelList.get(position).getType()) {
            case "me":
                return 1;

            case "others":
            case "unknown":
            default:
                return 2;
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ChatItemModel chatItemModel = chatItemModelList.get(position);

        switch (chatItemModel.getType()) {
            case "me":
                // The tick is set both ways because holders are recycled between rows. GONE rather
                // than INVISIBLE means an unsent bubble reserves no space for it.
                holder.tick.setVisibility(chatItemModel.isSent() ? View.VISIBLE : View.GONE);
                break;
            case "others":
            case "unknown":
            default:
                holder.name.setText(chatItemModel.getName());
                break;
        }

        // The pattern gives 12-hour time with AM/PM; for example, 13:05 prints as 01:05PM. The
        // English locale fixes the AM/PM text whatever the device language.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
        Calendar cal = Calendar.getInstance();
        // The time value is read as epoch milliseconds and shown in the device's default time
        // zone.
        cal.setTimeInMillis(chatItemModel.getTime());
        String t = simpleDateFormat.format(cal.getTime());

        holder.time.setText(t);
        holder.text.setText(chatItemModel.getText());

        // Example: binding positions 0, 1 and 2 from others animates each and leaves lastPosition
        // at 2; rebinding position 1 later does not animate.
        if (position > lastPosition && !chatItemModel.getType().equals("me")) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.up_from_bottom);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return chatItemModelList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener{

        private TextView text, name, time, tick, read_more;

        MyViewHolder(View view) {
            super(view);
            // The holder handles long presses for its whole row view.
            view.setOnLongClickListener(this);
            tick = view.findViewById(R.id.tick);
            name = view.findViewById(R.id.name);
            time = view.findViewById(R.id.time);
            text = view.findViewById(R.id.text);
            read_more = view.findViewById(R.id.read_more);
        }

        @Override
        public boolean onLongClick(View view) {
            if (onItemLongClickListener!=null){
                // getAdapterPosition gives -1 while a row is being removed or before the changed
                // data is laid out. The catch drops such a press instead of crashing.
                try {
                    onItemLongClickListener.onItemLongClick(view, chatItemModelList.get(getAdapterPosition()));
                } catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
                }
            }
            // Returning false reports the long press as not consumed.
            return false;
        }

        @Override
        public void onClick(View view) {
            // Hides the tapped view, marks the message at this row as expanded and redraws every
            // row.
            view.setVisibility(View.GONE);
            int pos = getAdapterPosition();
            Log.d("testdi", pos+"");
            ChatItemModel chatItemModel = chatItemModelList.get(pos);
            chatItemModel.setExpand(true);
            notifyDataSetChanged();
        }
    }
}
