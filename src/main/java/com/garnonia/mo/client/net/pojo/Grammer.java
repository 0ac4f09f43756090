/*
 * Two-level holder in which the outer object only wraps a Root whose single string is the result
 * text. Either level is null until set.
 */
package com.garnonia.mo.client.net.pojo;

/**
 * 语音语法识别返回的 JSON，root.result 是识别结果的 XML，由 GrammerBean 解析
 */
public class Grammer {
	private Root root;

	public Root getRoot() {
		return root;
	}

	public void setRoot(Root root) {
		this.root = root;
	}

	public static class Root {
		private String result;

		public String getResult() {
			return result;
		}

		public void setResult(String result) {
			this.result = result;
		}
	}
}
