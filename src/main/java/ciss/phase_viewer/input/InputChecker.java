package ciss.phase_viewer.input;

import ciss.phase_viewer.inputinterface.Input;

/**
 * <p>タイトル: InputChecker</p>
 * <p>説明: phase_viewerの入力データの妥当性を検証するクラス．</p>
 *
 */

public interface InputChecker {

	/**
	 * Display labels for the states below, each padded to nine characters so they line up in a
	 * column. The numeric states are ordered by sign: OK is 0, WARNING and ERROR are negative and
	 * UN_CHECKED is positive, so a value below zero means a problem was found.
	 */
	public final static String STR_UN_CHECKED = "UNCHECKED";
	public final static String STR_WARNING = " WARNING ";
	public final static String STR_ERROR = "  ERROR  ";
	public final static String STR_OK = "    OK   ";
	
	/**
	 * チェッカーが未だチェックを行っていないことを表す定数．
	 * (初期状態)
	 */	
	public final static int UN_CHECKED = 1;	

	/**
	 * チェッカが警告を送ることを表す定数．
	 */	
	public final static int WARNING = -1;
	/**
	 * チェッカがエラーを送ることを表す定数．
	 */
	public final static int ERROR = -2;
	/**
	 * チェッカが問題なしと判定したことを表す定数．
	 */
	public final static int OK = 0;
	
	/**
	 * チェッカーが入力を検証するメソッド．
	 * @returns このチェッカーの現在の状態
	 * {@link #WARNING}, {@link #ERROR}, OK
	 * のいずれか．
	 */
	public int doCheck();
	
	/**
	 * チェック結果のエラーメッセージを返すメソッド．
	 * @returns エラーメッセージの文字列
	 */
	public String getMessage();
	
	/**
	 * この入力が修正可能かどうかを返すメソッド．
	 * @returns 入力が修正可能ならtrue，そうでないならfalse
	 */
	public boolean isFixable();
	
	/**
	 * この入力を修正するメソッド．
	 */
	public boolean fixInput();
	
	/**
	 * post-condition: 
	 * if (getCandidate().trim().length()!=0)
	 *   fixInput() fixes the problem returned by this method if the user wishes.
	 * else
	 *   fixInput() does something appropriate.
	 * @returns 候補文字列 
	 */
	public String getCandidate();
	
	/**
	 * Returns name of this checker.
	 * @returns チェッカーの名前
	 */
	public String getName();
	
	/**
	 * Returns detail description of this checker.
	 * @returns チェッカーの説明
	 */
	public String getDescription();
	
	/**
	 * inputを渡すメソッド．このメソッドを通して，このチェッカーに
	 * inputがセットされる．
 	 * @param input
	 */
	public void setInput(Input input);
	
	/**
	 * Returns the current state of this checker.
	 * @return このチェッカーの現在の状態を表す定数
	 * @see #doCheck()
	 */
	public int getCurrentState();
}
