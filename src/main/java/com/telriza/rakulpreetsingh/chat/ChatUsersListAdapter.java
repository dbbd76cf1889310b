/*
 * A RecyclerView adapter that shows one row per ChatUsersItem, inflating chat_users_list_item and
 * putting the item's name into its name view. It stores the caller's list object itself, so the
 * count and the rows are read from that list each time RecyclerView asks.
 */
package com.telriza.rakulpreetsingh.chat;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telriza.rakulpreetsingh.R;

import java.util.ArrayList;
import java.util.List;

class ChatUsersListAdapter extends RecyclerView.Adapter<ChatUsersListAdapter.MyViewHolder> {

    private List<ChatUsersItem> chatUsersItemList = new ArrayList<>();

    ChatUsersListAdapter(Activity activity, List<ChatUsersItem> chatUsersItemList) {
        this.chatUsersItemList = chatUsersItemList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_users_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // RecyclerView passes positions below getItemCount, so this get stays within the list.
        ChatUsersItem rowModel = chatUsersItemList.get(position);

        holder.name.setText(rowModel.getName());

    }

    @Override
    public int getItemCount() {
        return chatUsersItemList.size();
    }

    /**
     * Looks up the name view once per holder, so binding a row does no view search.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView name;

        MyViewHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
        }
    }


}
