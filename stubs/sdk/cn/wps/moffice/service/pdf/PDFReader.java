// Stand-in for the office program's handle of an opened PDF.
package cn.wps.moffice.service.pdf;

public interface PDFReader {
}
