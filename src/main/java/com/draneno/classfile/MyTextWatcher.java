/*
 * Limits an EditText to a fixed set of letters, digits and symbols. beforeTextChanged keeps the
 * current text if every character passes, and afterTextChanged puts that text back and shows a
 * toast when any character fails.
 */
package com.draneno.classfile;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.draneno.konnect.R;

public class MyTextWatcher implements TextWatcher {
	 String before="";
	 EditText edt;
	 Context context;

	 public MyTextWatcher(Context context,EditText edt) {
      super();
      this.context=context;
      this.edt=edt;
  }

  public void afterTextChanged(Editable s) {
	  for (int i=0;i<s.toString().length();i++)
			  if (s.toString().substring(i, i+1).matches("[A-Za-z0-9\\/-:;()$&@.,?!#%^*+=_|~<>\\[\\]\\{\\}]")){
				  
			  }
			  else{
				  Toast.makeText(context, context.getString(R.string.invalid_character), Toast.LENGTH_SHORT).show();
				  // setText runs this watcher again: beforeTextChanged sees the rejected text and
				  // clears before, then the restored text passes, so no second toast appears.
				  edt.setText(before);
				  
				  break;
			  }		  
  }

  public void beforeTextChanged(CharSequence s, int start, int count,
                  int after) {        	
	  before=s.toString();
	 
	  for (int i=0;i<s.toString().length();i++)
		  if (s.toString().substring(i, i+1).matches("[A-Za-z0-9\\/-:;()$&@.,?!#%^*+=_|~<>\\[\\]\\{\\}]")){
			  
		  }
		  else{			  
			  before="";
			  break;
		  }
  }

  public void onTextChanged(CharSequence s, int start, int before,
                  int count) {
      
      
  }
}
