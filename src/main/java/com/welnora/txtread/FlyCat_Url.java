/*
 * Holds one link: its target string and the text boxes it covers.
 */
package com.welnora.txtread;

import java.util.ArrayList;
import java.util.List;

public class FlyCat_Url {
	public List<FlyCat_Point> lpoint=new ArrayList<FlyCat_Point>();
	public String url="";
}
