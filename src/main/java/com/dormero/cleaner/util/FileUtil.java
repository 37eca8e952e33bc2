package com.dormero.cleaner.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Static helpers for deleting files, measuring sizes and removing paths through a root shell.
 */
public class FileUtil {

    /**
     * delete file or path
     * @param pathName		路径
     * @return   boolean true删除成功 false删除失败
     */
    public static boolean deletePath(String pathName){
        // A null or empty path returns false without touching the file system.
        if(!TextUtils.isEmpty(pathName)){
            File file = new File(pathName);
            return deleteFile(file);
        }
        return false;
    }

    /**
     * delete file or folder with a root shell command
     * @param path		路径
     */
    public static void deleteWithShell(String path){
        // Runs as root and waits for the shell to exit. The quoting keeps spaces and shell
        // characters in the path as one argument.
        ShellUtil.runCommand("rm -r "+quoteForShell(path), true, true);
    }

    /**
     * Quote a path so the shell treats it as a single literal argument
     * @param path		路径
     * @return quoted path
     */
    private static String quoteForShell(String path){
        // Each single quote becomes '\'' inside the quotes, so it's becomes 'it'\''s'.
        // String.valueOf turns a null path into the literal 'null'.
        return "'" + String.valueOf(path).replace("'", "'\\''") + "'";
    }

    /**
     * 删除文件
     * @param file 文件或者文件夹
     * @return true删除成功 false删除失败
     */
    public static boolean deleteFile(File file){
        try {
            if(file != null && file.exists()){
                // The target name is the absolute path plus the current millis, so /a/b at 12345
                // becomes /a/b12345.
                File newPath = new File(file.getAbsolutePath()+System.currentTimeMillis());
                // The rename result is not checked. If it fails, newPath does not exist, delete
                // returns false and the original stays.
                file.renameTo(newPath);
                // File.delete removes a directory only when it is empty, so its contents go first.
                File[] children = newPath.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteFile(child);
                    }
                }
                return newPath.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 取得文件夹大小
     * @param f  文件夹
     * @return 文件夹大小
     */
    public static long getFileSize(File f){
        long size = 0;
        if(f != null && f.exists()){
            if(f.isDirectory()){
                // listFiles returns null on I/O or permission errors. Such a directory then adds
                // 0.
                File[] children = f.listFiles();
                if(children != null){
                    for (File file_t : children){
                        size += getFileSize(file_t);
                    }
                }
            }else{
                size = f.length();
            }
            return size;
        }

        // A null or missing file logs and counts as 0.
        System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
        return 0;
    }
    
    /**
	 * 取得文件大小
	 * @param path
	 * @return 文件大小
	 */
	public static long getFileSize(String path){
		long ret=0;
		try {
			if(!TextUtils.isEmpty(path)){
				File file=new File(path);
				if(file != null && file.exists()){
					if(file.isDirectory()){
						// temp is a File, so this calls the File overload, which handles a null
						// listFiles. A null here at the top level throws, and the catch below
						// returns 0.
						for(File temp: file.listFiles()){
							ret+=getFileSize(temp);
						}
					}else{
						ret=file.length();
					}
				}else{
					System.out.println("文件或者文件夹不存在，请检查路径是否正确！");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

    /**
     * Return real file size, summed from the output of "ls -l"
     * @param path
     * @return size in bytes
     */
    public static long getSizeByLs(String path){
        long realSize = 0;
        try{
            // Runs as root and reads output without waiting for the shell to exit. The 3 s limit
            // in ShellUtil still applies.
            String sizeResult = ShellUtil.runCommand("ls -l "+quoteForShell(path), true, false).output;
            if(!TextUtils.isEmpty(sizeResult)){
                String[] files = sizeResult.split("\n");
                for(String fileInfo:files){
                    String[] fis = fileInfo.split("\\s+");
                    if(fis!=null){
                        // Only lines that split into exactly seven fields count: permissions,
                        // owner, group, size, date, time, name. A fourth field of 1024 adds 1024.
                        // Other lines, such as a "total" header or names with spaces, are skipped.
                        if(fis.length==7){
                            try {
                                // A size that does not parse is skipped, and the other lines are
                                // still summed.
                                realSize += Long.parseLong(fis[3]);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return realSize;
    }

}
