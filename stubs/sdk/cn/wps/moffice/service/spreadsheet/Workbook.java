// Stand-in for the office program's handle of an opened spreadsheet.
package cn.wps.moffice.service.spreadsheet;

public interface Workbook {
}
