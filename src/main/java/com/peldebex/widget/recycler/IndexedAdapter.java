/*
 * Holds the source entries in data, sorted by index letter and then pinyin, and a derived row
 * list, items, which rebuild fills from data. While letters are shown, rebuild inserts a
 * LetterEntity wherever the letter changes. Every position-based method reads items, so letter
 * rows count as positions. Subclasses create and bind both kinds of row; letter rows get view type
 * -1, so entry types must differ from it.
 */
package com.peldebex.widget.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A list sorted by the entries' pinyin, with a letter header before the first entry of each index
 * letter (A-Z, then "#" for the rest) while letters are shown.
 */
public abstract class IndexedAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    /** The header row of one index letter. */
    public static class LetterEntity implements ListEntity {
        public final String letter;

        public LetterEntity(String letter) {
            this.letter = letter;
        }

        @Override
        public String getPinyin() {
            return letter;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ListEntity entity, int position);
    }

    private static final int TYPE_LETTER = -1;

    /** What the list shows, letter rows included. */
    protected final ArrayList<ListEntity> items = new ArrayList<>();
    /**
     * The sorted source entries; setData, showLetters and hideLetters all rebuild items from this.
     */
    private final ArrayList<ListEntity> data = new ArrayList<>();
    private boolean lettersShown = true;
    private OnItemClickListener itemClickListener;

    public IndexedAdapter(List<? extends ListEntity> entities) {
        setData(entities);
    }

    /** The index letter of an entry: the upper-case first letter of its pinyin, or "#". */
    private static String letterOf(ListEntity entity) {
        String pinyin = entity.getPinyin();
        if (pinyin == null || pinyin.isEmpty()) {
            return "#";
        }
        // Only the first character counts: pinyin "zhang" gives "Z", while a digit or non-Latin
        // first character gives "#".
        String first = pinyin.substring(0, 1).toUpperCase(Locale.ROOT);
        char c = first.charAt(0);
        return c >= 'A' && c <= 'Z' ? first : "#";
    }

    private static int compare(ListEntity a, ListEntity b) {
        String la = letterOf(a);
        String lb = letterOf(b);
        // Entries under different letters order by letter alone; only within one letter does the
        // full pinyin decide, with case ignored.
        if (!la.equals(lb)) {
            // "#" sorts after the letters
            if (la.equals("#")) return 1;
            if (lb.equals("#")) return -1;
            return la.compareTo(lb);
        }
        // A null pinyin counts as empty, so such entries sort first within "#".
        String pa = a.getPinyin() == null ? "" : a.getPinyin();
        String pb = b.getPinyin() == null ? "" : b.getPinyin();
        return pa.compareToIgnoreCase(pb);
    }

    public void setData(List<? extends ListEntity> entities) {
        data.clear();
        if (entities != null) {
            data.addAll(entities);
        }
        Collections.sort(data, IndexedAdapter::compare);
        rebuild();
    }

    private void rebuild() {
        items.clear();
        String last = null;
        for (ListEntity entity : data) {
            String letter = letterOf(entity);
            // last holds the previous entry's letter, so a header goes in only where the letter
            // changes. Because data is sorted, each letter gets one header: Anna, Ben, Bo become
            // A, Anna, B, Ben, Bo.
            if (lettersShown && !letter.equals(last)) {
                items.add(new LetterEntity(letter));
            }
            last = letter;
            items.add(entity);
        }
        // A full change is reported because adding or removing headers shifts every later
        // position.
        notifyDataSetChanged();
    }

    public void showLetters() {
        lettersShown = true;
        rebuild();
    }

    public void hideLetters() {
        lettersShown = false;
        rebuild();
    }

    /** The position of the first row under the letter, or -1 when no entry has it. */
    /** The rows as shown, letter rows included (the live list). */
    public List<ListEntity> getEntityList() {
        return items;
    }

    /** The row of entity, or -1. */
    public int positionOf(ListEntity entity) {
        // Letter rows are new objects on each rebuild, so a held letter row is found only until
        // the next rebuild.
        return items.indexOf(entity);
    }

    /**
     * Finds the first entry row with a matching letter, ignoring case, and returns the header just
     * above it when letters are shown, else the entry itself: rows A, Anna, B, Ben give 2 for "b".
     */
    public int getLetterPosition(String letter) {
        for (int i = 0; i < items.size(); i++) {
            ListEntity entity = items.get(i);
            if (!(entity instanceof LetterEntity) && letterOf(entity).equalsIgnoreCase(letter)) {
                return i > 0 && items.get(i - 1) instanceof LetterEntity ? i - 1 : i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** The view type of an entry row; letter rows have their own. */
    public int getItemType(ListEntity item, int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ListEntity entity = items.get(position);
        return entity instanceof LetterEntity ? TYPE_LETTER : getItemType(entity, position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_LETTER ? onCreateLetterViewHolder(parent, viewType) : onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        ListEntity entity = items.get(position);
        if (entity instanceof LetterEntity) {
            onBindLetterViewHolder(holder, (LetterEntity) entity, position);
            return;
        }
        onBindItemViewHolder(holder, entity, position);
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // The position is read at click time rather than at bind time because rows may
                // have moved since; clicks that find NO_POSITION are ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(items.get(pos), pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public abstract VH onCreateLetterViewHolder(ViewGroup parent, int viewType);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindLetterViewHolder(VH holder, LetterEntity entity, int position);

    public abstract void onBindItemViewHolder(VH holder, ListEntity entity, int position);
}
