// Stand-in for the office program's handle of an opened presentation.
package cn.wps.moffice.service.presentation;

public interface Presentation {
}
