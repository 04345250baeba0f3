/*
 * Turns the files uploaded through a Struts ActionForm into an Attachment array. The field-name
 * prefixes and the attachment manager are loaded once per class, in the static block.
 * getAttachment runs setFiles, which walks the multipart file elements, skips empty ones, and
 * hands each file to setFile once per configured prefix its input name starts with. setFile builds
 * the attachment through toAttachment and appends it to the instance's target array, which is
 * never reset, so repeated calls on one instance build on earlier results.
 */
package com.zaldavan.cms.document.util;

import com.zaldavan.attachment.Attachment;
import com.zaldavan.attachment.AttachmentManager;
import com.zaldavan.attachment.AttachmentSystem;
import com.zaldavan.cms.CMSConfiguration;
import com.zaldavan.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

import org.apache.struts.action.ActionForm;
import org.apache.struts.upload.FormFile;
import org.apache.struts.upload.MultipartRequestHandler;

/**
 * FormFile内容转换成附件Attachment[]内容
 */
public class CMSAttachFormFile implements CMSAttachment {
	private static Logger log = Logger.getLogger("cms");
	/**
	 * Stays null when no file matched, so getAttachment can return null rather than an empty
	 * array.
	 */
	private Attachment[] target = null;		//结果存放对象
	protected ActionForm form = null;
	/**
	 * Semicolon-separated prefixes; an input name that starts with several of them yields one
	 * attachment per match.
	 */
	protected static String[] fields = null;//file.source
	private static AttachmentManager attachmentManager = null;
	
	/**
	 * 抽取参数
	 */
	static {
		fields = CMSConfiguration.getProperties("field.file.input.name", ';');
		attachmentManager = AttachmentSystem.getAttachmentManager();
	}
	
	private CMSAttachFormFile() { }
	
	/**
	 * 获取匹配正则表达式
	 * 如附件名称world.doc
	 * <br>(\s)+(src|SRC)=(\"|')?[^\"'>]*(\\|/){1}(\Qworld.doc\E)(\"|')?
	 * @param attachName 附件名称
	 * @return 正则表达式
	 */
	public static String getImgResRegex(String attachName) {
		// Pattern.quote makes dots and other metacharacters in the name literal, and the name must
		// follow a / or \ inside a src or SRC attribute.
		return new StringBuffer("(\\s)+(src|SRC)=(\"|')?[^\"'>]*(\\\\|/){1}(").append(Pattern.quote(attachName)).append(")(\"|')?").toString();
	}
	
	/**
	 * 构造函数
	 * @param form
	 */
	public CMSAttachFormFile(ActionForm form) {
		this.form = form;
	}
	
	/* (non-Javadoc)
	 * @see com.zaldavan.cms.document.util.CMSAttachment#getAttachment()
	 */
	public Attachment[] getAttachment() {
		if(form == null) {
			String err = "注入ActionForm无效!";
			log.error(err);
			throw new RuntimeException(err);
		}
		long start = System.currentTimeMillis();
	
		setFiles();

		long end = System.currentTimeMillis();
		log.info(new StringBuffer("[构建HttpDocument][获取FormFile数据]耗时(ms): ").append(end - start).toString());
		
		return target;
	}
	
	/**
	 * 多文件内容获取
	 */
	private void setFiles() {
		MultipartRequestHandler handler = form.getMultipartRequestHandler();
		// Hashtable enumeration order is unspecified, so the order of attachments need not follow
		// the form's input order.
		Hashtable elements = handler.getFileElements();
		if(elements != null) {
			for(Enumeration keys = elements.keys(); keys.hasMoreElements();) {
				String key = (String)keys.nextElement();
				FormFile file = (FormFile)elements.get(key);
				//过滤空域
				if(file == null || file.getFileSize() <= 0) {
					log.debug(new StringBuffer("---->input[").append(key).append("].value is empty/invalid!").toString());
					continue;
				}
				//源：file.source[n] , target:Attachment[]
				int len = 0;
				if(fields != null) len = fields.length;
				for(int i = 0; i < len; i++) {
					//字段比较,input名称以配置的字段名开头
					if(key.startsWith(fields[i])) {
						setFile(fields[i], file);
					}
				}
				// The upload is released after all prefixes are checked, so its data must already
				// have been copied into any attachments.
				file.destroy();
			}
		}
	}

	/**
	 * 文件内容获取
	 * @param key 配置的字段名
	 * @param file
	 */
	private void setFile(String key, FormFile file) {
		Attachment attach = toAttachment(key, file);
		if(attach == null) return;
		// Each append copies the array into one that is one element longer, keeping the earlier
		// attachments in order.
		if(target != null) {
			int len = target.length + 1;
			Attachment[] files = new Attachment[len];
			for(int i = 0; i < len - 1; i++) {
				files[i] = target[i];
			}
			files[len - 1] = attach;
			target = files;
		} else {
			target = new Attachment[] { attach };
		}
		log.debug(new StringBuffer("---->提取附件[source=").append(key).append("]:").append(file.getFileName()).toString());
	}

	/**
	 * 文件内容转换
	 * @param key 附件分类(配置的字段名)
	 * @param file
	 */
	private Attachment toAttachment(String key, FormFile file) {
		if(file == null) return null;
		String title = file.getFileName();
		String name = file.getFileName();
		String catelog = key;
		byte[] content = null;
		try {
			// If reading the data fails, the error is logged and null is returned, and setFile
			// then adds nothing for this file.
			content = file.getFileData();
		} catch (Exception e) {
			log.error(e);
			return null;
		}
		String contentType = file.getContentType();
		String remark = file.getFileName();
		// Title, name and remark all take the uploaded file name, and the matched prefix becomes
		// the category.
		return attachmentManager.getAttachment(title, name, catelog, content, contentType, remark);
	}
	
}
