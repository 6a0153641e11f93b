package com.esri.wdc.mdtohtml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.markdown4j.Markdown4jProcessor;

/***
 * This class is an Apache Ant Task that converts a Markdown file to
 * (X)HTML, inserts the result into an HTML template, and writes the
 * merged document to an output HTML file.  It accepts the
 * following parameters:
 * 
 * <ul>
 * <li>{@code md} README.md to be the source file</li>
 * <li>{@code template} readme-template.html as HTML template file</li>
 * <li>{@code out} site/readme.html as output HTML file</li>
 * </ul>
 * 
 * The defaults are shown.  The template file must contain an empty
 * {@code <body></body>} element into which the converted Markdown
 * file contents (in (X)HTML format) will be inserted.
 *
 */
public class MDtoHTMLTask extends Task {

	// These defaults resolve against the working directory, not the project base directory.
	private File markdownFile = new File("README.md");
	private File templateHtmlFile = new File("readme-template.html");
	private File outputHtmlFile = new File("site/readme.html");

	/***
	 * Sets the name of the Markdown file to process.
	 * @param markdownFile
	 */
	public void setMd(File markdownFile) {

		this.markdownFile = markdownFile;
	}

	/***
	 * Sets the name of the HTML template file.
	 * @param templateHtmlFile
	 */
	public void setTemplate(File templateHtmlFile) {

		this.templateHtmlFile = templateHtmlFile;
	}

	/***
	 * Sets the name of the HTML file to produce.
	 * @param outputHtmlFile
	 */
	public void setOut(File outputHtmlFile) {

		this.outputHtmlFile = outputHtmlFile;
	}

	/***
	 * Performs the Ant task.
	 * @throws BuildException If the build should stop.
	 */
	@Override
	public void execute() throws BuildException {

		getProject().log(this, "Markdown file: " + markdownFile.getAbsolutePath(), Project.MSG_INFO);
		getProject().log(this, "Template HTML file: " + templateHtmlFile.getAbsolutePath(), Project.MSG_INFO);
		getProject().log(this, "Output HTML file: " + outputHtmlFile.getAbsolutePath(), Project.MSG_INFO);

		try {
			Markdown4jProcessor processor = new Markdown4jProcessor();
			String html = processor.process(markdownFile);
			BufferedReader templateIn = new BufferedReader(new FileReader(templateHtmlFile));
			StringBuilder sb = new StringBuilder();
			String line;

			while (null != (line = templateIn.readLine())) {

				// readLine drops line terminators, so every line, including the last, ends with a
				// single newline.
				sb.append(line).append("\n");
			}

			templateIn.close();

			String emptyBodyTag = "<body></body>";
			int bodyIndex = sb.indexOf(emptyBodyTag);
			// If the template lacks the exact string, for example with whitespace or attributes
			// inside the body, the template is written unchanged without the Markdown.
			if (-1 < bodyIndex) {

				// The HTML goes between <body> and </body>; only the first occurrence is used.
				sb.insert(bodyIndex + "<body>".length(), html);
			}

			if (outputHtmlFile.exists()) {

				outputHtmlFile.delete();
			}

			// The parent directory must already exist; otherwise this throws and the build fails.
			FileWriter out = new FileWriter(outputHtmlFile);
			out.write(sb.toString());
			out.close();
			getProject().log(this, "Wrote " + outputHtmlFile.getAbsolutePath(), Project.MSG_INFO);
		} 
		catch (IOException ex) {

			// Any read or write failure stops the Ant build.
			throw new BuildException(ex);
		}
	}
}
