/*
 * Solves the 9x9 sudoku held in the static grid num in two stages, reporting progress through the
 * GameView. sMain first builds, for each row, the list of empty columns and the list of missing
 * digits. It fills any cell whose value is forced because all the other missing digits already
 * appear in its column. It then copies num into arrnum and runs a depth-first backtracking search
 * over those per-row lists. The search writes only arrnum, so num keeps the grid after the forced
 * pass and arrnum holds the search result.
 */
package com.welnora.shudu;

import java.util.Vector;

//数独求解器
public class Sdpj {
	//位置给定数字
	//0的位置表示没有数字，不为0的位置表示已有数字，最终要求把0的位置填上数字使得每行每列每个小格子中无重复数字
	public static int[][] num = {
		{0,0,0,0,0,8,0,0,0},
		{0,5,0,0,6,0,0,4,0},
		{0,0,0,0,0,0,0,2,0},
		{0,0,0,0,0,0,0,9,0},
		{0,8,0,0,9,0,0,7,0},
		{0,0,0,0,0,0,0,8,0},
		{0,0,0,0,0,0,0,5,0},
		{0,0,0,0,0,0,0,3,0},
		{0,0,0,0,0,0,0,1,0}
	};
	public static int len = 9;
	//方便查看结果而建立的数组
	public static int[][] arrnum = new int[len][len];
	/**
	 * emptyCols[m] holds the column indices of row m's empty cells and rowCandidates[m] the digits row
	 * m still lacks; both shrink together as cells are filled.
	 */
	private Vector<Integer> emptyCols[] = new Vector[len];
	private Vector<Integer> rowCandidates[] = new Vector[len];
	/**
	 * sind holds the row being scanned in sMain; candidateValue is scratch space for
	 * getConstantNum.
	 */
	private int sind = 0,candidateValue = 0;
	public GameView gv;
	
	public Sdpj(GameView gv){
		this.gv = gv;
	}
	
	//程序主函数
	public void sMain(){
		int[] snum = {1,2,3,4,5,6,7,8,9};
		refreshView("正在获取固定数...");
		for(int m=0;m<len;m++){
			emptyCols[m] = new Vector<Integer>();
			rowCandidates[m] = new Vector<Integer>();
			sind = m;
			// Collect the digits 1 to 9 absent from row m; for a row with no repeats there is one
			// per empty cell, so index j in rowCandidates[m] pairs with index j in emptyCols[m].
			for(int j=0;j<9;j++){
				boolean rvalue = false;
				for(int i=0;i<len;i++){
					if(num[m][i] == snum[j]){
						rvalue = true;
						break;
					}
				}
				if(!rvalue){
					rowCandidates[m].addElement(snum[j]);
				}
			}
			for(int i=0;i<len;i++){
				if(num[m][i] == 0){
					emptyCols[m].addElement(i);
				}
			}
			// A fill shrinks both lists and can force other cells, so setting j to -1 restarts the
			// scan from index 0 once the loop increments it.
			for(int j=0;j<rowCandidates[m].size();j++){
				if(getConstantNum(emptyCols[m].elementAt(j),j,sind)){
					j = -1;
				}
			}
			// Digits just placed in row m can now force cells in earlier rows through their
			// columns, so rows 0 through m are scanned again.
			if(m>0){
				for(int i=0;i<=m;i++){
					if(rowCandidates[i].size()>0){
						for(int j=0;j<rowCandidates[i].size();j++){
							if(getConstantNum(emptyCols[i].elementAt(j),j,i)){
								j = -1;
							}
						}
					}
				}
			}
		}
		System.gc();
		gv.arrayNumToNumObj(NumObj.FLAG_MATCH);
		refreshView("正在暴力破解剩下的数字...");
		// The copy is taken after the forced pass so the search starts from the filled grid,
		// beginning at row 0, empty cell 0.
		initData();
		setColsValue(0,rowCandidates[0],0);
		refreshView("程序运行完毕!");
		System.gc();
	}
	
	//获得行中的固定位的数字
	public boolean getConstantNum(int ind,int pos,int line){
		// Fills column ind of row line when every candidate but one already appears in that
		// column; pos is the cell's index in emptyCols[line]. Only the column is checked, not the box.
		int nsize = 0,id=0;
		// Example: candidates {2,5,7} with 2 and 7 already in column ind give nsize 2 = 3-1 and id
		// pointing at 5, so 5 is written; with two candidates absent from the column nothing is
		// filled.
		for(int j=0;j<rowCandidates[line].size();j++){
			boolean flag = false;
			candidateValue = rowCandidates[line].elementAt(j);
			for(int i=0;i<len;i++){
				if(candidateValue == num[i][ind]){
					nsize++;
					flag = true;
					break;
				}
			}
			if(!flag){
				id = j;
			}
		}
		if(nsize == rowCandidates[line].size()-1){
			num[line][ind] = rowCandidates[line].elementAt(id);
			rowCandidates[line].removeElementAt(id);
			emptyCols[line].removeElementAt(pos);
			return true;
		}
		return false;
	}
	
	//备份初始数据
	private void initData(){
		for(int i=0;i<len;i++){
			for(int j=0;j<len;j++){
				arrnum[i][j] = num[i][j];
			}
		}
	}

	/**
	* 同一列与小表格中是否有重复的数字
	* @param row 行号
	* @param cols 列号
	* @return boolean
	*/
	private boolean iscols(int row,int cols){
		// Returns true on a clash in the same column or 3x3 box; row clashes cannot occur because
		// setColsValue places each of the row's missing digits at most once.
		int irow=0;
		for(irow=0;irow<len;irow++){
			if(irow != row){
				if(arrnum[irow][cols] == arrnum[row][cols]){
					return true;
				}
			}
		}
		// Box origin, e.g. row 4, column 7 gives rowStart 3 and colStart 6; box cells in the same
		// row are skipped.
		int rowStart = row / 3 * 3;
		int colStart = cols / 3 * 3;
		for (int r = 0; r < 3; r++) {
			for (int l = 0; l < 3; l++) {
				if (r + rowStart != row) {
					if (arrnum[r + rowStart][l + colStart] == arrnum[row][cols]) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	//递归暴力获取数字
	private boolean setColsValue(int ind,Vector<Integer> vlist,int cols) {
		Vector<Integer> linshi;
		// Tries each remaining candidate in empty cell cols of row ind; with no clash it recurses
		// with that candidate removed, either to the next empty cell or to row ind+1 with that
		// row's full list, and returns true once the last row is complete.
		for(int i=0;i<vlist.size();i++){
			arrnum[ind][emptyCols[ind].get(cols)] = vlist.get(i);
			if (!iscols(ind, emptyCols[ind].get(cols))) {
				linshi = new Vector<Integer>();
				linshi.addAll(vlist);
				// remove(int) drops by index, not by Integer value, so it takes out exactly the
				// candidate just placed.
				linshi.remove(i);
				if (cols < emptyCols[ind].size() - 1) {
					if(setColsValue(ind, linshi, cols + 1)){
						return true;
					}
				} else {
					if(ind < len - 1){
						if(setColsValue(ind+1,rowCandidates[ind+1], 0)){
							return true;
						}
					}
					else{
						return true;
					}
				}
			}
		}
		// Every candidate failed: the cell is cleared so later column and box checks ignore it
		// before backtracking. A row with no empty cells has an empty list, skips the loop and
		// passes straight to the next row.
		if(!emptyCols[ind].isEmpty()){
			arrnum[ind][emptyCols[ind].get(cols)] = 0;
		}
		else{
			if(ind < len - 1){
				if(setColsValue(ind+1,rowCandidates[ind+1], 0)){
					return true;
				}
			}
			else{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * postInvalidate queues a redraw of the GameView and may be called off the UI thread.
	 */
	private void refreshView(String descript){
		gv.ldes = descript;
		gv.postInvalidate();
	}
}
