/*
 * Holds, as one string, the HTML page served for Wi-Fi book transfer. Picking files runs
 * changeHandler, which POSTs each file separately to the server root as the multipart field
 * 'file'. The plain form posts the same field to the page's own URL, so the server must accept
 * multipart POSTs that carry a field named file.
 */
package com.ixvovel.jssy.constant;

public abstract class HtmlConst {
	/**
	 * Not final, so any code may replace it; wfl.css is linked by a relative path and must come
	 * from the same server.
	 */
	public static String HTML_STRING = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
			"<link rel=\"stylesheet\" href=\"wfl.css\" type=\"text/css\" />" +
			"<title>全民阅读-wifi传书</title>" +
			"<style type=\"text/css\">" +
			"</style>" +
			"<script type=\"text/javascript\">function changeHandler(e){var f=e.target.files;for(var i=0;i<f.length;i++){var d=new FormData();d.append(\"file\",f[i]);var x=new XMLHttpRequest();x.open(\"POST\",\"/\");x.send(d);}}</script>" +
			"</head>" +
			"<body>" +
			"<div class=\"box\">" +
			"<div class=\"wtop\">" +
			"<div class=\"wtop1\"><img src=\"http://203.0.113.20/wifi/wfl03.png\" /></div>" +
			"<div class=\"wtop2\">全民阅读</div>" +
			"<div class=\"wtop3\">示例出版社</div>" +
			"</div>" +
			"<div class=\"qmer\">" +
			"<div id=\"tipsArea\" class=\"qmer1\"><img src=\"http://203.0.113.20/wifi/wfl04.png\" /></div> " +
			"<div class=\"qmer2\">请选择您要上传到全民阅读的文件<br /> 支持EPUB，TXT和PDF</div>" +
			"<div class=\"qmer3\" style=\"position:relative;\"><img src=\"http://203.0.113.20/wifi/wfl05.png\" />" +
			" <input type=\"file\" multiple=\"multiple\" class=\"hiddenEl\"  style=\"position: absolute; height:66px; top:75px; left:0px;width:100%; display: inline;cursor: pointer;\" onchange=\"changeHandler(event)\" title=\"点击选择文件\"/></div>" +
			"<div class=\"qmer4\">示例出版社    版权所有</div><form action=\"\" method=\"post\" enctype=\"multipart/form-data\" name=\"form1\" id=\"form1\">" +
			"<label><input type=\"file\" name=\"file\" id=\"file\" /></label>" +
			"<input type=\"submit\" name=\"button\" id=\"button\" value=\"Submit\" /></div>" +
			"</form>" +
			"</body>" +
			"</html>";
}
