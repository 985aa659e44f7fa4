package com.zenrolia.mediktor.evaluatorlib.view.fragment.answer_statement.answer_statement_input;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.evaluatorlib.view.activity.StatementActivity;
import com.zenrolia.mediktor.lib.enums.AnswerSource;
import com.zenrolia.mediktor.lib.model.support.StatementResponseEnum;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.model.vo.StatementVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.StatementDescriptionWebViewActivity;

import quatavel.controller.RFMessage;

/**
 * Clase base para creación de fragmentos de entrada de datos de sentencias de respuesta múltiple.
 */
public abstract class GenericMultiAnswerStatementInputFragment extends GenericAnswerStatementInputFragment
{

	public int numSingleSelected = 0;
	/**
	 * Request code sent by getStatementResult and matched in onActivityResult. It must differ from
	 * any other request code this fragment uses.
	 */
	protected static final int STATEMENT_RESULT_CODE = 5836;

	/**La lista de sentencias con su estado actual*/
	protected StatementResponseVL statementResponses = new StatementResponseVL();

	/**Recycler View donde mostramos la multirespuesta*/
	protected RecyclerView recyclerViewMultiRespuesta;

	/**Botón de mas opciones*/
	protected TextView tvShowMoreOptions = null;

	/**Layout de mas opciones*/
	protected LinearLayout llShowMoreOptions = null;

	/**
	 * Objeto que notificará los suscriptores de algún cambio de alguna sentencia de las mostradas.
	 */
	public SelectedAnswersNotification statementSelectionChanged = new SelectedAnswersNotification();

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{

		super.onViewCreated(view, savedInstanceState);

		// Controls are hidden only when the limit is exactly 1. A null limit means no upper bound.
		if (this.getMaxSelected() != null && this.getMaxSelected() == 1)
		{
			this.hideControlsForMax1Selected();
		}

	}

	/**Método que muestra un mensaje indicando un fallo en la respuesta.
	 *
	 */
	public void showStatementError()
	{
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(new ContextThemeWrapper(MediktorApp.getInstance().getAppContext(),
				R.style.MediktorRegisterThemeDialog));

		Integer maxNumSymptoms = null;

		// Reports the broken limit, and an exceeded maximum wins over an unmet minimum. If neither
		// limit is broken the value stays null, and String.valueOf puts "null" into the text. The
		// count here comes from getCurrentSelectedResponses, the same count the validation uses.
		if (this.getMaxSelected() != null && this.getMaxSelected() < this.getCurrentSelectedResponses())
		{
			maxNumSymptoms = this.getMaxSelected();
		}
		else if (this.getMinimumSelected() != null && this.getMinimumSelected() > this.getCurrentSelectedResponses())
		{
			maxNumSymptoms = this.getMinimumSelected();
		}

		String errorText = Utils.getText("tmk166");
		errorText = Utils.replaceText(errorText, "%NUMERO_SINTOMAS_OBLIGATORIO%", String.valueOf(maxNumSymptoms));

		builder.setMessage(errorText);
		builder.setNeutralButton(Utils.getText("ok"), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog, final int id)
			{

			}
		});
		// An exception from show() is only printed, so the caller goes on with no dialog shown.
		try
		{
			builder.show();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
	}

	protected boolean recyclerViewMultiRespuestaIsBottom()
	{
		// Also true when the whole list fits on screen, since it then cannot scroll down at all.
		// Requires recyclerViewMultiRespuesta to be set.
		return !(this.recyclerViewMultiRespuesta.canScrollVertically(1));
	}

	protected void newAdapterWasSet()
	{
		if (this.recyclerViewMultiRespuesta != null)
		{
			// Every call adds one more listener, and the ones added before stay attached.
			this.recyclerViewMultiRespuesta.addOnScrollListener(new RecyclerView.OnScrollListener()
			{
				@Override
				public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy)
				{
					super.onScrolled(recyclerView, dx, dy);

					if (recyclerViewMultiRespuestaIsBottom())
					{
						recyclerViewHasReachedBottom();
					}
				}
			});

			// Checked once right away, so a list that already shows its end hides the more-options
			// layout without waiting for a scroll.
			if (this.recyclerViewMultiRespuestaIsBottom())
			{
				this.recyclerViewHasReachedBottom();
			}
		}
	}

	protected abstract void hideControlsForMax1Selected();

	@Override
	public void updateWithStatement(final StatementVO statement)
	{
		int numItemsAdded = 0;
		// Only growth counts. With 5 responses held and 8 inner statements, numItemsAdded is 3 and
		// the view updates. With 5 or fewer inner statements nothing happens, unless the inner
		// list is null.
		if (statement.getInnerStatementList() != null && statement.getInnerStatementList().size() > this.statementResponses.size())
		{
			numItemsAdded = statement.getInnerStatementList().size() - this.statementResponses.size();
		}
		if (statement.getInnerStatementList() == null || numItemsAdded > 0)
		{
			super.updateWithStatement(statement);
			this.recyclerViewNewItemsWereAdded();
		}
	}

	/**
	 * Clase que notificará a los suscriptores de que hubo algún cambio de alguna sentencia.
	 */
	public class SelectedAnswersNotification extends RFMessage
	{
		/**
		 * Valor resultante de la sentencia que se clickó.(Cambió)
		 */
		public StatementResponseVO concreteChangedResponse;
		/**
		 * Las respuestas a las que se les cambio el estado.
		 */
		public StatementResponseVL responses;
		/**
		 * Sentencia a la que se lanzó el resultado.
		 */
		public StatementVO statement;

		/**
		 * Notificación de que las respuestas de una sentencia fueron cambiadas.
		 *
		 * @param statement Sentencia a la que se maneja el cambio de resultado.
		 * @param responses Resultados de la sentencia asociada.
		 */
		public void selectedAnswersChangedForStatement (final StatementVO statement,
		                                                final StatementResponseVL responses)
		{
			// Callers with no single changed item pass a null concreteChangedResponse.
			this.selectedAnswersChangedForStatement(statement, responses, null);
		}

		/**
		 * Notificación de que las respuestas de una sentencia fueron cambiadas.
		 *
		 * @param statement             Sentencia a la que se maneja el cambio de resultado.
		 * @param responses             Resultados de la sentencia asociada.
		 * @param concreteChangedReponse Valor resultante de la sentencia que se clickó.(Cambió)
		 */
		public void selectedAnswersChangedForStatement (final StatementVO statement,
		                                                final StatementResponseVL responses,
		                                                final StatementResponseVO concreteChangedReponse)
		{
			// Fields are set before notifySubscribers so subscribers read the current values from
			// this message. responses is the same list object the fragment keeps and later
			// changes.
			this.responses = responses;
			this.statement = statement;
			this.concreteChangedResponse = concreteChangedReponse;

			this.notifySubscribers();
		}
	}

	@Override
	public void initData()
	{
		// Replaces the notification object, so subscribers on the previous one hear no further
		// changes.
		this.numSingleSelected = 0;

		//Observable que se ejecuta cuando cambia alguna respuesta
		this.statementSelectionChanged = new SelectedAnswersNotification();

		//Reseteamos la lista
		this.statementResponses = new StatementResponseVL();

		// Every inner statement starts as UNK with USER as the answer source. The inner list must
		// not be null, or the for-each throws NullPointerException.
		for (final StatementResponseVO innerStatement : this.statement.getInnerStatementList())
		{
			final StatementResponseVO sresp = new StatementResponseVO(innerStatement);
			sresp.setResponse(StatementResponseEnum.UNK);
			sresp.setResponsibleStatementId(this.statement.getStatementId());
			sresp.setAnswerSource(AnswerSource.USER.getValue());
			sresp.setResponsibleStatementId(this.statement.getStatementId());

			this.statementResponses.add(sresp);
		}
	}

	@Override
	public void initData(final StatementResponseVO statementResponse)
	{
		// The saved answers are read before initData() resets statementResponses to all UNK.
		StatementResponseVL responsesToLoad = null;
		if (statementResponse != null)
		{
			responsesToLoad = statementResponse.getStatement().getInnerStatementList();
		}

		this.initData();

		if (responsesToLoad != null)
		{
			for (final StatementResponseVO singleSelectedResponsesToLoad : responsesToLoad)
			{
				final StatementResponseVO responseToUpdate;
				responseToUpdate = this.statementResponses.getStatementResponse(singleSelectedResponsesToLoad.getStatement().getStatementId());

				// Saved answers whose statement id is not in the current list are dropped.
				if (responseToUpdate != null)
				{
					responseToUpdate.setResponse(singleSelectedResponsesToLoad.getResponse());
					responseToUpdate.setAnswerSource(singleSelectedResponsesToLoad.getAnswerSource());
				}
			}
		}

		Log.d("MediktorSdk", "multi statement input data init");
	}

	@Override
	public boolean isStatementAnswerOk()
	{
		// Null means no limit, and a maximum of 0 always fails. Example: with min 2 and max 3, 2 or
		// 3 selected pass, while 1 or 4 fail. The count includes P_YES.
		final boolean minIsOk = this.getMinimumSelected() == null ||
				this.getMinimumSelected() <= this.getCurrentSelectedResponses();

		final boolean maxIsOk = this.getMaxSelected() == null ||
				(this.getMaxSelected() != 0 && this.getMaxSelected() >= this.getCurrentSelectedResponses());

		return minIsOk && maxIsOk;
	}

	protected int getCurrentSelectedResponses()
	{
		int responsesSelected = 0;
		for (final StatementResponseVO statementResponse : this.statementResponses)
		{
			if (StatementResponseEnum.YES.equivalent(statementResponse.getResponse()) ||
					StatementResponseEnum.P_YES.equivalent(statementResponse.getResponse()))
			{
				responsesSelected++;
			}
		}

		return responsesSelected;
	}

	protected Integer getMinimumSelected()
	{
		return this.statement.getMultiAnswerMinCount();
	}

	protected Integer getMaxSelected()
	{
		return this.statement.getMaxSelected();
	}

	public void imageClicked(final StatementResponseVO clickedItem)
	{
		this.selectResponse(clickedItem, StatementResponseEnum.YES);
	}

	public void imageUnClicked(final StatementResponseVO clickedItem)
	{
		this.selectResponse(clickedItem, StatementResponseEnum.UNK);
	}

	/**
	 * Every held response whose statement equals the clicked one is updated, not only the first.
	 */
	public void selectResponse(final StatementResponseVO clickedItem, final Object response)
	{
		for (final StatementResponseVO  actualResponse : this.statementResponses)
		{
			if (actualResponse.getStatement().equals(clickedItem.getStatement()))
			{
				actualResponse.setResponse(response);
				actualResponse.setAnswerSource(AnswerSource.USER.getValue());
			}
		}

		// With a maximum of 1, choosing YES submits the whole list at once, before subscribers
		// hear of the change.
		if (this.getMaxSelected() != null && this.getMaxSelected() == 1)
		{
			if (StatementResponseEnum.YES == response)
			{
				this.statementWasAnsweredWith(this.statementResponses);
			}
		}

		this.notifyAdapterChanges(clickedItem);
	}

	public int getCountSelected()
	{
		int numSelected = 0;

		// Counts strict YES only, and only for ids present in the inner list. An id listed twice
		// there counts twice.
		for (final StatementResponseVO statement : this.statementResponses)
		{
			for (final StatementResponseVO vo : this.statement.getInnerStatementList())
			{
				if (statement.getStatement().getStatementId().equals(vo.getStatement().getStatementId()))
				{
					if (statement.getResponse() != null && statement.getResponse().equals(StatementResponseEnum.YES))
					{
						numSelected++;
					}
				}
			}
		}

		return numSelected;
	}

	public void notifyAdapterChanges(final StatementResponseVO changedStatementResponse)
	{
		if (this.statementSelectionChanged != null)
		{
			this.statementSelectionChanged.selectedAnswersChangedForStatement(this.statement, this.statementResponses, changedStatementResponse);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// With RESULT_OK, data must carry "statementActivityResult", because it is read without a
		// null check.
		if (requestCode == STATEMENT_RESULT_CODE)
		{
			Log.d("MediktorSdk", "receiving results multi");
			MediktorApp.getInstance().getCurrentActivity();
			if (resultCode == Activity.RESULT_OK)
			{
				final String serializedStatementResponseResult = data.getStringExtra("statementActivityResult");
				final StatementResponseVO statementResponseVO =
						StatementResponseVO.fromJsonString(StatementResponseVO.class, serializedStatementResponseResult);

				// The layout is refreshed before subscribers are told of the returned response.
				this.statementResponses.setStatement(statementResponseVO);
				this.refreshLayout();
				this.notifyAdapterChanges(statementResponseVO);
			}
		}
	}

	public void getStatementResult(final StatementResponseVO infoStatementResponse)
	{
		// Only statements held here open StatementActivity. Others are ignored without notice.
		if (!this.statementResponses.containsStatement(infoStatementResponse))
		{
			return;
		}

		final Intent infoSentenceIntent = new Intent(this.getActivity(), MediktorApp.getInstance().getExtendedClass(StatementActivity.class));

		infoSentenceIntent.putExtra("statementResponse", infoStatementResponse.toJsonString());
		infoSentenceIntent.putExtra("moreInfo", true);

		this.startActivityForResult(infoSentenceIntent, STATEMENT_RESULT_CODE);
	}

	public void openWebViewWithStatementInfo(final StatementResponseVO infoStatementResponse)
	{
		final Activity parentActivity = MediktorApp.getInstance().getCurrentActivity();

		// With no current activity, nothing opens.
		if (parentActivity == null)
		{
			return;
		}

		final Intent extendedDescriptionView = new Intent(parentActivity, MediktorApp.getInstance().getExtendedClass(StatementDescriptionWebViewActivity.class));
		extendedDescriptionView.putExtra("title", infoStatementResponse.getStatement().getDescriptionShort());
		extendedDescriptionView.putExtra("body", infoStatementResponse.getStatement().getDescriptionExtended());

		MediktorApp.getInstance().getAppContext().startActivity(extendedDescriptionView);
	}

	/**Oculta el layout de más opciones al llegar al final de la lista*/
	protected void recyclerViewHasReachedBottom()
	{
		if (this.llShowMoreOptions != null)
		{
			this.llShowMoreOptions.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on every growth seen by updateWithStatement. Reaching the bottom hides the layout
	 * again.
	 */
	protected void recyclerViewNewItemsWereAdded()
	{
		if (this.tvShowMoreOptions != null)
		{
			this.tvShowMoreOptions.setText(Utils.getText("tmk1073"));
		}

		if (this.llShowMoreOptions != null)
		{
			this.llShowMoreOptions.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean shouldHideKeyboard()
	{
		return true;
	}
}
