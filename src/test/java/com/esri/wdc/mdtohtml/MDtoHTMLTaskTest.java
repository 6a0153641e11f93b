/*
 * Tests an Ant task that renders Markdown into an HTML template by running it in-process from
 * build files. Each conversion test writes its inputs and a small build.xml into a temporary
 * folder, runs the default target, and reads back out.html as UTF-8. The last test runs the
 * project's own build.xml from the working directory instead.
 */
package com.esri.wdc.mdtohtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/***
 * Runs the task through Ant, from build files, as its users do.
 */
public class MDtoHTMLTaskTest {

	/**
	 * A fresh folder is created for each test, so in.md is absent whenever md is null.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static void write(File file, String text) throws IOException {

		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	private static String read(File file) throws IOException {

		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	/***
	 * Runs the default target of the build file with its folder as base directory.
	 */
	private static void run(File buildFile) {

		Project project = new Project();
		// init comes before configuring, which loads the built-in definitions (including taskdef)
		// that the build file relies on.
		project.init();
		// Relative md, template and out paths then resolve against the build file's folder, not
		// the JVM working directory.
		project.setBaseDir(buildFile.getAbsoluteFile().getParentFile());
		ProjectHelper.configureProject(project, buildFile);
		project.executeTarget(project.getDefaultTarget());
	}

	/***
	 * Converts the Markdown (no file if null) with the template through a build file in a temporary folder.
	 */
	private String convert(String md, String template) throws IOException {

		File dir = folder.getRoot();
		if (md != null) {

			write(new File(dir, "in.md"), md);
		}
		write(new File(dir, "page.html"), template);
		write(new File(dir, "build.xml"), "<project default=\"t\"><taskdef name=\"mdtohtml\""
				+ " classname=\"com.esri.wdc.mdtohtml.MDtoHTMLTask\"/><target name=\"t\">"
				+ "<mdtohtml md=\"in.md\" template=\"page.html\" out=\"out.html\"/></target></project>");
		run(new File(dir, "build.xml"));
		return read(new File(dir, "out.html"));
	}

	@Test
	public void insertsMarkdownIntoBody() throws IOException {

		// The rendered Markdown lands between <body> and </body>, and the template's other lines
		// are kept as they are.
		assertEquals("<html>\n<head><title>T</title></head>\n<body><h1>Title</h1>\n"
				+ "<p>Some <em>text</em>.</p>\n</body>\n</html>\n",
				convert("# Title\n\nSome *text*.\n",
						"<html>\n<head><title>T</title></head>\n<body></body>\n</html>\n"));
	}

	@Test
	public void templateWithoutEmptyBodyIsWrittenUnchanged() throws IOException {

		// This body tag has an attribute, so the output must equal the template byte for byte.
		String template = "<html>\n<body class=\"x\"></body>\n</html>\n";
		assertEquals(template, convert("# Title\n", template));
	}

	@Test(expected = BuildException.class)
	public void missingMarkdownFails() throws IOException {

		// No in.md is written, so the build throws before out.html is ever read.
		convert(null, "<body></body>\n");
	}

	@Test
	public void defaultsRenderReadme() throws IOException {

		// This path is relative, so the test must run from the project root.
		run(new File("build.xml"));
		assertTrue(read(new File("site/readme.html")).contains("<body><h1>MDtoHTMLTask</h1>"));
	}
}
