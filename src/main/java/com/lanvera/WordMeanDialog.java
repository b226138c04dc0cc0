/*
 * Builds and shows a dialog for the lookup result held in the static MainActivity.saxParser. If a
 * Word is present, it shows the word's text fields, a link built from the word, and a list of
 * definitions wired to the caller's item listener. Otherwise it shows a layout with a cancel
 * button wired to the caller's click listener. Either way, it centres the window at four fifths of
 * the screen width before show().
 */
package com.lanvera;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvaza.MainActivity;
import com.velvaza.R;

//dialog of crescent word
public class WordMeanDialog{
		private Context context ;
		private Dialog wordDialog;
		private DialogInterface.OnCancelListener diaCancelLis;
		private DisplayMetrics dm;	
		private AdapterView.OnItemClickListener dialogItemClickLis;
		private View.OnClickListener btOnClickLis;
	
				
		//import dialog clickListener and set in.
		public WordMeanDialog(Context ctx, Dialog wordDia,DialogInterface.OnCancelListener listener,
				DisplayMetrics metrics,AdapterView.OnItemClickListener ItemClickLis,View.OnClickListener btCLis) {
			super();
			this.context = ctx;
			this.wordDialog  = wordDia;
			this.diaCancelLis = listener;
			this.dm = metrics;
			this.dialogItemClickLis = ItemClickLis;
			this.btOnClickLis = btCLis;
		}
			
		//dialog show
		public void showWMDialog(){
				
				// saxParser must already be assigned, or this throws NullPointerException. A null
				// word selects the cancel layout.
				Word word = MainActivity.saxParser.getWord();
				//define dialog`s display
				wordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  //No displays dialog`s title 
				wordDialog.setOnCancelListener(diaCancelLis);  //listener for dialog cancel 
				
				if(word != null){
					
					//display word dialog when not empty.
					wordDialog.setContentView(R.layout.word_dialog);
					
					// dialogfind looks up ids in the current content view, so these calls must
					// follow setContentView.
					dialogfind(R.id.tv_word,word.getTaiwan());
					dialogfind(R.id.tv_zhuyin,"Chinese Zhuyin : "+word.getTphon());
					dialogfind(R.id.tv_romanization," Romanization : "+word.getThanyu());
					
					//set gacc to display for link.
					TextView tvGACC = (TextView) wordDialog.findViewById(R.id.tv_GACC);
					try{
						// The link target is a string resource followed by the raw word text,
						// without URL encoding. The catch only prints failures, so the link text
						// may stay unset.
						tvGACC.setText(Html.fromHtml(
								"<a href=\"" + context.getString(R.string.togacc) + word.getTaiwan() + "\">" + context.getString(R.string.gacc) + "</a>"));
					}catch(Exception e) {
						System.out.printf("%s\n", e.toString());
					}
					// Without LinkMovementMethod, the anchor would render but not respond to taps.
					tvGACC.setMovementMethod(LinkMovementMethod.getInstance());
					ListView lsWord = (ListView) wordDialog.findViewById(R.id.word_listView);
					lsWord.setItemsCanFocus(false);
					
					lsWord.setAdapter(new DefinitAdapter(context, MainActivity.saxParser.getDefinitions()));
					
					//set dialog item Clicklistener from main.
					lsWord.setOnItemClickListener(dialogItemClickLis);
					
				}else{
					
					wordDialog.setContentView(R.layout.dialog_cancel);
					
					Button btCancel = (Button) wordDialog.findViewById(R.id.bt_dialog_cancel);
					btCancel.setOnClickListener(btOnClickLis);
				}
				
				Window dialogWindow = wordDialog.getWindow();
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			 	dialogWindow.setGravity(Gravity.CENTER);
			 	// Integer division happens first, so a width of 1082 gives 1082/5 = 216, then
			 	// 216*4 = 864.
			 	lp.width = dm.widthPixels/5*4;
				
			 	lp.alpha = 1.0f; // opacity, 0 to 1
			 	dialogWindow.setAttributes(lp);
				
				wordDialog.show();
				
			}
			
		/**
		 * Also prints the text to standard output. If the id is missing from the current layout,
		 * setText throws NullPointerException.
		 */
		private void dialogfind(int id,String str){
				System.out.println("str : "+str);
				TextView tvWord = (TextView) wordDialog.findViewById(id);
				
				tvWord.setText(str);
			}
			
	}
