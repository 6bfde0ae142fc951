package com.privolor.android.model.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Estendiamo HorizontalScrollView per intercettare un tap tramite un listener,
 * senza dover aggiungere un onclicklistener a ogni elemento della scrollview
 */
public class ClickableHorizontalScrollView extends HorizontalScrollView {
	
	 /**
	  * Where the finger went down; a tap is an UP within 10px of it on both axes.
	  */
	 private float xdown,ydown;   //posizione in cui l'utente preme lo schermo
     /**
      * Assigned nowhere here.
      */
     private long start,end;
     private CustomListener listener;
     
     public interface CustomListener{
             public void clickableEvent();  //l'evento in cui il listener riceve il tap dato sullo schermo
     }
            
     public ClickableHorizontalScrollView(Context context, AttributeSet attrs,
                     int defStyle) {
             super(context, attrs, defStyle);
     }
            
     public ClickableHorizontalScrollView(Context context, AttributeSet attrs)
     {
             super(context, attrs);
     }
            
     public ClickableHorizontalScrollView(Context context) {
             super(context);
  }
         
      @Override
      public boolean onTouchEvent(MotionEvent ev) {
          switch (ev.getAction()) {
          case MotionEvent.ACTION_DOWN:
               xdown=ev.getX();
               ydown=ev.getY();	//se il tap e' una pressione registriamo la posizione
              break;
  
          case MotionEvent.ACTION_UP:
              float Xup,Yup;
               Xup=ev.getX();
               Yup=ev.getY();
               // Raw pixel threshold, not density scaled: 10px is a smaller distance on dense
               // screens.
               if (Math.abs(Xup-xdown)<10 && Math.abs(Yup-ydown)<10){
            	   if (this.listener != null) {
            		   this.listener.clickableEvent();
            	   }
               }
               break;
          default:
              break;
          }
          // The event is still passed on after a tap, so scrolling and child clicks keep working.
          return super.onTouchEvent(ev);	// e' importante returnare il touch event, altrimenti, oltre a non funzionare le icone cliccabili,
          									//non funzionerebbe nemmeno lo scrolling
      }
  
      public void setOnCustomListener(CustomListener listener){
              this.listener = listener;
      }
}
