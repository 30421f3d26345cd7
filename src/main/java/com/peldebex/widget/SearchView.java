/*
 * Compound search bar combining a spinner of labelled choices with a text field and an arrow view
 * that opens the spinner. Its children are looked up by id in onFinishInflate, so it must be
 * inflated from a layout that holds them; getSelection or setSelections called before that fail on
 * a null spinner. setSelections fills the spinner labels and the parallel items list in the same
 * order, so a spinner position indexes both. Selection changes and each finished text edit are
 * reported through the public listener fields, which may be left null.
 */
package com.peldebex.widget;

import com.oe.platform.android.main.R;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class SearchView extends LinearLayout{

    /**
     * Called with the chosen item and its position, or with null and -1 when nothing is selected.
     */
    @FunctionalInterface
    public static interface ItemSelectListener<V>{
        void onItemSelected(SearchItem<V> item,int position);
    }

    /**
     * Receives the current selection (or null and -1) together with the text field's contents,
     * after a selection change and after every text edit.
     */
    @FunctionalInterface
    public static interface TextSearchListener<V>{
        void onTextSearch(SearchItem<V> item, int position, String text);
    }

    /**
     * Pairs a value with the label shown in the spinner; labels may repeat, and the position tells
     * entries apart.
     */
    public static class SearchItem<V>{
        public V value;
        public String label;
        public SearchItem(V value,String label){
            this.value=value;
            this.label=label;
        }
    }

    private Spinner spinner;
    private EditText wordEdit;
    private TextView arrowView;
    private ArrayList<SearchItem> items=new ArrayList<>();
    public ItemSelectListener itemSelectListener=null;
    public TextSearchListener textSearchListener=null;
    /**
     * Receives every callback of the internal text watcher; in afterTextChanged it runs before the
     * search listener.
     */
    public TextWatcher textWatcher=null;
    public SearchView(Context context) {
        this(context,null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns null when nothing is selected (-1) or the position is past the items. V is
     * unchecked, so a wrong type fails only where the value is used.
     */
    public <V> SearchItem<V> getSelection(){
        int pos=spinner.getSelectedItemPosition();
        if(pos==-1||pos>=items.size()){return null;}
        return items.get(pos);
    }


    private void onArrowClick(View view) {
        // Opens the spinner's choices as if the spinner itself were tapped.
        spinner.performClick();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        spinner = (Spinner) findViewById(R.id.spinner);
        wordEdit=(EditText) findViewById(R.id.etWord);
        arrowView = (TextView) findViewById(R.id.tvArrow);
        // Starts empty; the same dropdown layout serves both the closed spinner and its list.
        spinner.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item));
        arrowView.setOnClickListener(view -> onArrowClick(view));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(itemSelectListener!=null){
                    itemSelectListener.onItemSelected(items.get(position),position);
                }
                if(textSearchListener!=null){
                    textSearchListener.onTextSearch(items.get(position),position,wordEdit.getText().toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if(itemSelectListener!=null){
                    itemSelectListener.onItemSelected(null,-1);
                }
                if(textSearchListener!=null){
                    textSearchListener.onTextSearch(null,-1,wordEdit.getText().toString());
                }
            }
        });

        wordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                if(textWatcher!=null){
                    textWatcher.beforeTextChanged(charSequence,start,count,after);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if(textWatcher!=null){
                    textWatcher.onTextChanged(charSequence,start,before,count);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(textWatcher!=null){
                    textWatcher.afterTextChanged(editable);
                }
                if(textSearchListener!=null){
                    // The selection may be null with position -1 here, as in onNothingSelected.
                    textSearchListener.onTextSearch(getSelection(),spinner.getSelectedItemPosition(),wordEdit.getText().toString());
                }
            }
        });
    }

    /**
     * Replaces labels and items together; an empty collection leaves both empty, so getSelection
     * then returns null.
     */
    public <V> void setSelections(Collection<SearchItem<V>> collection){
        ArrayAdapter adapter = (ArrayAdapter) spinner.getAdapter();
        adapter.clear();
        ArrayList<String> list = new ArrayList<>();
        for (SearchItem<V> item : collection) {
            list.add(item.label);
        }
        adapter.addAll(list);
        items.clear();
        items.addAll(collection);
    }
}
