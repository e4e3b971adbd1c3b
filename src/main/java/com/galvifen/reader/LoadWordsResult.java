/*
 * Groups two word lists, origin_list and noResule_list, returned together.
 */
package com.galvifen.reader;

import java.util.List;

//公共获得生词的数据结构
public class LoadWordsResult {
	public List<Word>	origin_list;
	public List<Word>	noResule_list;
}
