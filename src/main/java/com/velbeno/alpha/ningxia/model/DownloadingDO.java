package com.velbeno.alpha.ningxia.model;

/**
 * One downloading episode, stored by DbUtils in the table DownloadingDO. pause is 0 running,
 * 1 paused, 2 waiting; process is the progress text, "下载已完成" once every segment is saved.
 */
public class DownloadingDO {

	public int id;
	public String pcid;
	public String cid;
	public String name;
	public String process;
	public String localUrl;
	public String path;
	public String pic;
	public String episode;
	public int curr;
	public int size;
	public int pause;

	public String getName() {
		return name;
	}

	public String getCid() {
		return cid;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setCurr(int curr) {
		this.curr = curr;
	}

	public void setProcess(String process) {
		this.process = process;
	}

	public void setPause(int pause) {
		this.pause = pause;
	}
}
