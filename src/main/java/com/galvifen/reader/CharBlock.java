/*
 * Holds one character of a fill-in puzzle with the TextView that shows it. A block starts with its
 * answer equal to its character; setQuestion empties the answer, setCurQuestion marks the active
 * blank with an underscore, and setCurrectAnswer fills the block back in. hideQuestion fades
 * question blocks out over three seconds, then blanks their text while keeping the cell width, and
 * notifies HideCallback.
 */
package com.galvifen.reader;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

public class CharBlock {
    public String c;

    /**
     * The block's current answer: equal to c for ordinary blocks, and empty after setQuestion
     * until setCurrectAnswer copies c back.
     */
    public String answer_c;

    public boolean isQuestion;

    public TextView tv;

    /**
     * Width recorded when the fade starts and reapplied after the text is cleared, so the emptied
     * cell keeps its size.
     */
    private int w;

    public CharBlock(Context ctx,char c){
        tv=new TextView(ctx);
        this.c=String.valueOf(c);
        answer_c=this.c;
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(38.0F);  //设置字号
        isQuestion=false;
    }

    public void setQuestion(){
        isQuestion=true;
        answer_c="";
    }

    public void hideAll(){
        tv.setText("");
    }

    public void showAll(){
        tv.setText(c);
    }

    public void hideQuestion(final HideCallback hideCallback){
        if(isQuestion){
            Animation hideAnimation = new AlphaAnimation(1, 0);
            hideAnimation.setDuration(3000);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    w=tv.getWidth(); //获取初始宽度
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tv.setText("");
                    tv.setWidth(w); //宽度恢复
                    tv.setVisibility(View.VISIBLE);

                    if(hideCallback!=null){
                        hideCallback.hided();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            // The view stays invisible while the fade runs; onAnimationEnd makes it visible again
            // with empty text.
            tv.setVisibility(View.INVISIBLE);  //使动画过程中隐藏
            tv.startAnimation(hideAnimation);
        }
    }

    //显示答案
    public void showAnswer(){
        if(isQuestion){
            // Reveals c only for question blocks whose answer_c is non-empty or equal to c, so an
            // untouched blank stays as it is.
            if(!TextUtils.isEmpty(answer_c) || c.equals(answer_c)){
                tv.setText(c);  //显示答案
            }
        }
    }

    public boolean setCurQuestion(){
        // Only an unanswered question block with a non-empty character becomes the current blank
        // and returns true; any other block keeps its text and returns false.
        if(isQuestion && TextUtils.isEmpty(answer_c) && !TextUtils.isEmpty(c)){
            tv.setText("_");
            return true;
        }
        return false;
    }

    public void setCurrectAnswer(){
        answer_c=c;
        tv.setText(answer_c);
    }

    public void showText(String text){
        tv.setText(text);
    }

    public String getShowText(){
        return tv.getText().toString().trim();
    }

    public interface HideCallback{
        public void hided();
    }
}
