// 网页型文档的本地默认脚本（站点的 images/default.js 尚未下载时使用）
// 点击正文图片时，把图片文件名交给客户端的 imagestool.showimages 查看大图
window.onload = function () {
	var imgs = document.getElementsByTagName("img");
	for (var i = 0; i < imgs.length; i++) {
		imgs[i].onclick = function () {
			var src = this.getAttribute("src") || "";
			if (window.imagestool) {
				window.imagestool.showimages(src.substring(src.lastIndexOf("/") + 1));
			}
		};
	}
};
