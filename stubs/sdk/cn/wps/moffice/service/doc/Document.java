// Stand-in for the office program's handle of an opened word-processing document.
package cn.wps.moffice.service.doc;

public interface Document {
}
