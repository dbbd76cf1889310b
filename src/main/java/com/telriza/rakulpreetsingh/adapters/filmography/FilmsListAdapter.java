/*
 * Binds a list of FilmoGraphyFilms into RecyclerView rows. onCreateViewHolder inflates the item
 * layout and caches its four views in a MyViewHolder, and onBindViewHolder copies the film at each
 * position into those views. The row count is the list's size, read each time it is asked for.
 */
package com.telriza.rakulpreetsingh.adapters.filmography;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telriza.rakulpreetsingh.R;
import com.telriza.rakulpreetsingh.filmography.FilmoGraphyFilms;

import java.util.List;

public class FilmsListAdapter extends RecyclerView.Adapter<FilmsListAdapter.MyViewHolder> {

    /**
     * Holds the caller's list object itself, so changes to it show only after the RecyclerView is
     * told to refresh.
     */
    private List<FilmoGraphyFilms> moviesList;

    public FilmsListAdapter(List<FilmoGraphyFilms> moviesList) {
        this.moviesList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes false so the row takes the parent's layout params without being attached, since
        // RecyclerView attaches rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filmography_films_list_view_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FilmoGraphyFilms movie = moviesList.get(position);
        holder.name.setText(movie.getName());
        holder.cast.setText(movie.getCast());
        holder.year.setText(movie.getYear());
        // Hands the image string to the Fresco view, which fetches and displays it.
        holder.image.setImageURI(movie.getImage());
    }

    @Override
    public int getItemCount() {
        return moviesList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView cast;
        TextView year;
        SimpleDraweeView image;

        /**
         * Looks each view up once per holder, so binding a recycled row needs no further
         * findViewById calls.
         */
        MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            image = view.findViewById(R.id.image);
            cast = view.findViewById(R.id.cast);
            year = view.findViewById(R.id.year);
        }
    }
}
