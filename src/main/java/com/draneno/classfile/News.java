/*
 * Holds one news message, with its title, content and up to four answer options, each in the cht,
 * chs and eng variants, plus the user's recorded answer and the message's images. InboxDetail
 * picks one variant of each through AppManager.optlang.
 */
package com.draneno.classfile;

import java.util.ArrayList;

/**
 * One entry of news_list, with its images in img_list.
 */
public class News {
	public String news_id;
	public String news_type;
	public String message_type;
	public String send_to;
	public String title_cht;
	public String title_chs;
	public String title_eng;
	public String content_cht;
	public String content_chs;
	public String content_eng;
	public String create_dt;
	public String user_response;
	/**
	 * Each answer_N trio is one option. InboxDetail shows the option only when the text picked for
	 * the current language is not "", and tags it with N.
	 */
	public String answer_1_cht;
	public String answer_1_chs;
	public String answer_1_eng;
	public String answer_2_cht;
	public String answer_2_chs;
	public String answer_2_eng;
	public String answer_3_cht;
	public String answer_3_chs;
	public String answer_3_eng;
	public String answer_4_cht;
	public String answer_4_chs;
	public String answer_4_eng;
	/**
	 * Compared by InboxDetail with the option number as text, "1" to "4". Any other value,
	 * including null, highlights no option.
	 */
	public String response_answer;
	public String start_date;
	public String end_date;
	/**
	 * InboxDetail calls size() on this list without a null check, so callers pass an empty list
	 * rather than null when there are no images.
	 */
	public ArrayList<Image> img_list;

	/**
	 * Stores all 28 arguments as they are. The image list is kept by reference, so later changes
	 * to that list show through this object.
	 */
	public News(String news_id, String news_type, String message_type, String send_to,
			String title_cht, String title_chs, String title_eng, String content_cht,
			String content_chs, String content_eng, String create_dt, String user_response,
			String answer_1_cht, String answer_1_chs, String answer_1_eng, String answer_2_cht,
			String answer_2_chs, String answer_2_eng, String answer_3_cht, String answer_3_chs,
			String answer_3_eng, String answer_4_cht, String answer_4_chs, String answer_4_eng,
			String response_answer, String start_date, String end_date, ArrayList<Image> img_list) {
		this.news_id = news_id;
		this.news_type = news_type;
		this.message_type = message_type;
		this.send_to = send_to;
		this.title_cht = title_cht;
		this.title_chs = title_chs;
		this.title_eng = title_eng;
		this.content_cht = content_cht;
		this.content_chs = content_chs;
		this.content_eng = content_eng;
		this.create_dt = create_dt;
		this.user_response = user_response;
		this.answer_1_cht = answer_1_cht;
		this.answer_1_chs = answer_1_chs;
		this.answer_1_eng = answer_1_eng;
		this.answer_2_cht = answer_2_cht;
		this.answer_2_chs = answer_2_chs;
		this.answer_2_eng = answer_2_eng;
		this.answer_3_cht = answer_3_cht;
		this.answer_3_chs = answer_3_chs;
		this.answer_3_eng = answer_3_eng;
		this.answer_4_cht = answer_4_cht;
		this.answer_4_chs = answer_4_chs;
		this.answer_4_eng = answer_4_eng;
		this.response_answer = response_answer;
		this.start_date = start_date;
		this.end_date = end_date;
		this.img_list = img_list;
	}
}
