/*
 * Shows the session's summary recommendation in a banner row. setAdapter stores the SessionVO, and
 * refreshData sets the title, the recommendation converted from HTML, trimmed and stripped of
 * tabs, and a Roboto Light face. The speaker button flips a text-to-speech flag held on the server
 * info from MediktorApp. comprobarSpeaker then stops any running speech, swaps the icon and, if
 * the flag is now on, reads the recommendation aloud.
 */
package com.zenrolia.mediktor.mediktorui.adapter;

import android.graphics.Typeface;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.model.vo.SessionVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;

public class RecomendationSummaryBannerViewHolder extends RecyclerView.ViewHolder {
	protected SessionVO currentSession;
	public RecyclerView rvSummaryList;
	public View rootView;
	protected TextView recomendationTitle;
	protected TextView recomendationText;
	protected ImageView btspeaker;


	public RecomendationSummaryBannerViewHolder(View itemView) {
		super(itemView);
		recomendationTitle = (TextView) itemView.findViewById(R.id.recomendation_title);
		recomendationText = (TextView) itemView.findViewById(R.id.recomendation_text);
		btspeaker = (ImageView) itemView.findViewById(R.id.cuestionario_bt_microphone);
		rootView = itemView;
	}

	public void setAdapter(SessionVO item) {
		currentSession = item;
		refreshData();
	}
	public void refreshData() {
		setRecomendation();
	}
	/**
	 * Speech is always stopped first, so switching off silences it and switching on restarts from
	 * the beginning rather than overlapping.
	 */
	public void comprobarSpeaker(){
			Utils.endTTS();
			if (MediktorApp.getInstance().getServerInfo().isTexttospeech()){
				btspeaker.setImageDrawable(ContextCompat.getDrawable(MediktorApp.getInstance().getAppContext(), R.drawable.speaker_on));
				// Reads the recommendation from currentSession, so setAdapter must have run.
				Utils.textToSpeech(Utils.trimLF(getRecomendation()).toString());
			}else{
				btspeaker.setImageDrawable(ContextCompat.getDrawable(MediktorApp.getInstance().getAppContext(), R.drawable.speaker_off));
			}
	}

	private void setRecomendation() {
		recomendationTitle.setText(Utils.getText("tmk249"));

		recomendationText.setText(Utils.trimLF(getRecomendation()));
		// The font is loaded from the assets again each time the recommendation is set.
		Typeface tf = Typeface.createFromAsset(MediktorApp.getInstance().getAppContext().getAssets(), "fonts/Roboto-Light.ttf");
		recomendationText.setTypeface(tf);
		// Reading the text back as a String drops any styling spans produced by fromHtml, so the
		// row shows plain text without tabs.
		String result = recomendationText.getText().toString().replaceAll("\\t", "");
		recomendationText.setText(result);

		btspeaker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The flag is flipped on the shared server info object rather than in this holder,
				// so its state outlives this row.
				MediktorApp.getInstance().getServerInfo().setTexttospeech(!MediktorApp.getInstance().getServerInfo().isTexttospeech());
				comprobarSpeaker();
			}
		});
	}


	private Spanned getRecomendation() {
		// Reaches through the session's conclusions, so both must be present.
		return Utils.fromHtml(currentSession.getSessionConclusions().getSummarySessionRecommendation());
	}
}
